// Stand-in for the Facebook SDK's ProfileTracker: the sign-in stand-in keeps no profile, so a
// started tracker never hears a change.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
