// Stand-in for Unity's UnityPlayer: no engine is here to deliver a message to a GameObject, so
// each message is written to the log under the tag "Unity", where runs and tests read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
