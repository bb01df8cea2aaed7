// Stand-in for the Facebook SDK's entry point: no sign-in service is here. It keeps the context
// the SDK was initialized with.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context sContext;

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
