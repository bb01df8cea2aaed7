/*
 * Robolectric tests of what PluginActivity does on its own. They check the auto-rotate value it
 * sends Unity at launch and on later setting changes, the system UI flags it sets on focus and key
 * events, and a VideoView among its content views that stops on pause and plays on resume.
 * Messages to Unity are read back from the log tag "Unity" through unityMessages, which
 * SDKServiceTest also imports.
 */
package com.meldevo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
    /**
     * The %s takes the value sent; e.g. String.format(ROTATE, "1") gives Game.OnCallResult
     * {"FuncName":"AndroidRotateStateChanged","jsondata":"1"}.
     */
    private static final String ROTATE = "Game.OnCallResult {\"FuncName\":\"AndroidRotateStateChanged\",\"jsondata\":\"%s\"}";

    /** What the plugin has sent Unity, read from the Unity stand-in's log. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void setAutoRotate(int value) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
        // Idling the main looper lets any change notification queued by the write run before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSendsTheAutoRotateSetting() {
        // This first launch comes before any write to the setting and must send "0".
        Robolectric.buildActivity(PluginActivity.class).create();
        setAutoRotate(1);
        // The write of 1 between the launches sends nothing, because the list holds exactly one
        // message per launch.
        Robolectric.buildActivity(PluginActivity.class).create();
        assertEquals(List.of(String.format(ROTATE, "0"), String.format(ROTATE, "1")), unityMessages());
    }

    @Test
    public void settingChangesAfterResumeAreSent() {
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class).create();
        setAutoRotate(1);
        controller.start().resume();
        // Clearing here means only messages caused by the two later writes are counted.
        ShadowLog.clear();
        setAutoRotate(2);
        setAutoRotate(1);
        // A setting of 2 is sent as "0" and 1 as "1", one message per change.
        assertEquals(List.of(String.format(ROTATE, "0"), String.format(ROTATE, "1")), unityMessages());
        controller.pause().stop().destroy();
        // After pause, stop and destroy, a change must send nothing; the count stays at the two
        // messages above.
        setAutoRotate(0);
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void focusAndVolumeKeysHideTheNavigationBar() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        activity.onWindowFocusChanged(true);
        assertEquals(0x1706, decor.getSystemUiVisibility());
        // Clearing the flags shows whether each key event sets them again: the back key leaves 0,
        // and volume down restores the focus value.
        decor.setSystemUiVisibility(0);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, decor.getSystemUiVisibility());
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0x1706, decor.getSystemUiVisibility());
    }

    @Test
    public void aPlayingVideoFollowsTheActivity() {
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        VideoView video = null;
        // The VideoView is found by type among the content view's children; if several matched,
        // the last would be used.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof VideoView) {
                video = (VideoView) content.getChildAt(i);
            }
        }
        video.start();
        // Pausing the activity must stop a playing video, and resuming must start it again.
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
    }
}
