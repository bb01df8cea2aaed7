// Stand-in for the Facebook SDK's AccessToken: the token of a signed-in user, made here by the
// sign-in stand-in (LoginManager), with the account's email where the user shares one.
package com.facebook;

import java.util.UUID;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken = UUID.randomUUID().toString();
    private final String mUserId;
    final String mEmail;

    public AccessToken(String userId, String email) {
        mUserId = userId;
        mEmail = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        sCurrent = accessToken;
        AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
