// Stand-in for Unity's UnityPlayerActivity: the game's host supplies the real one, which runs the
// engine. Here it is a plain Activity for PluginActivity to extend.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
