// Stand-in for the iFlytek speech SDK's SpeechUtility: no speech service is here, so creating the
// utility sets nothing up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
