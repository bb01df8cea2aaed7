// Stand-in for the iFlytek speech SDK's SpeechUtility: no speech service is here. Creating the
// utility keeps the parameters it was given, as the service's own set-up would.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }
}
