/*
 * Runs PluginActivity by hand for a person checking its behaviour. The activity is taken to
 * resumed, visible and focused, and each line of the calls file is echoed, then dispatched on its
 * first word to SDKService, WebViewDelegate, a sign-in result, a settings write, a key event or a
 * lifecycle step. After every line printState idles the main looper and prints the WebViews,
 * started intents and system UI flags. It also keeps the latest sign-in screen for a later login
 * or cancel line.
 */
package com.meldevo.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: Android starts PluginActivity and Unity's scripts call the plugin, one line of
 * the file named by -Dcalls at a time. Run with: mvn -q test -Dtest=UnityHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Moved through pause, stop, restart and resume by the pause and resume words.
     */
    private ActivityController<PluginActivity> controller;
    private ShadowActivity shadowActivity;
    /**
     * Set by printState when the activity opens a screen for result, and cleared once login or
     * cancel answers it.
     */
    private ShadowActivity.IntentForResult signIn;

    @Test
    public void run() throws Exception {
        // Log lines, Unity messages among them, print as they happen between the echoed lines and
        // state dumps.
        ShadowLog.stream = System.out;
        // Focus is given before the first dump, so the first flags printed are the ones set on
        // focus.
        controller = Robolectric.buildActivity(PluginActivity.class).create().start().resume().visible().windowFocusChanged(true);
        shadowActivity = shadowOf(controller.get());
        printState();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // A line holding only a word gets "" as the rest.
                String[] wordAndRest = line.split(" +", 2);
                call(wordAndRest[0], wordAndRest.length > 1 ? wordAndRest[1] : "");
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            printState();
        }
    }

    private void call(String word, String rest) {
        // With an empty rest, args is [""], so words that need arguments fail by index or parse.
        String[] args = rest.split(" +");
        WebViewDelegate web = WebViewDelegate.getInstance();
        switch (word) {
        case "jniCall":
            // Split only once so the JSON may contain spaces; "jniCall Collections {\"type\":
            // \"levelUp\"}" gives name Collections and the JSON as written.
            String[] nameAndJson = rest.split(" +", 2);
            SDKService.getInstance().jniCall(nameAndJson[0], nameAndJson.length > 1 ? nameAndJson[1] : "");
            break;
        case "displayWebView":
            web.displayWebView(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
            break;
        case "updateURL":
            web.updateURL(args[0]);
            break;
        case "removeWebView":
            web.removeWebView();
            break;
        case "openURL":
            web.openURL(args[0]);
            break;
        case "login":
        case "cancel":
            // Only a screen opened with LoginManager's request code can be answered, and only
            // once.
            if (signIn == null || signIn.requestCode != LoginManager.REQUEST_CODE) {
                throw new IllegalStateException("no sign-in screen is open");
            }
            Intent result = new Intent();
            if (word.equals("login")) {
                result.putExtra(LoginManager.EXTRA_USER_ID, args[0]);
                // "-" stands for no email, e.g. "login 1001 -"; login needs both arguments.
                if (!args[1].equals("-")) {
                    result.putExtra(LoginManager.EXTRA_EMAIL, args[1]);
                }
            }
            // cancel sends an Intent with no extras and RESULT_CANCELED.
            shadowActivity.receiveResult(signIn.intent, word.equals("login") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
            signIn = null;
            break;
        case "rotate":
            Settings.System.putInt(controller.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, Integer.parseInt(args[0]));
            break;
        case "key":
            int code = Integer.parseInt(args[0]);
            // The argument is an Android key code; only the key-up event is sent.
            controller.get().onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            break;
        case "pause":
            // Lifecycle steps are paired so the controller keeps Android's order: pause then stop,
            // restart then resume.
            controller.pause().stop();
            break;
        case "resume":
            controller.restart().resume();
            break;
        default:
            throw new IllegalArgumentException("unknown word: " + word);
        }
    }

    /** What the log does not show: the WebViews, a started intent and the system UI flags. */
    private void printState() {
        // Runs posted work, such as Graph answers and WebView changes, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each LinearLayout under the content view is taken to hold only WebViews, placed by
            // their margins.
            if (content.getChildAt(i) instanceof LinearLayout layout) {
                for (int j = 0; j < layout.getChildCount(); j++) {
                    WebView webView = (WebView) layout.getChildAt(j);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                    System.out.println("  webview " + shadowOf(webView).getLastLoadedUrl() + " at " + params.leftMargin + "," + params.topMargin
                            + " size " + params.width + "x" + params.height);
                }
            }
        }
        ShadowActivity.IntentForResult forResult = shadowActivity.getNextStartedActivityForResult();
        // A state dump with no new screen keeps the screen already saved.
        if (forResult != null) {
            signIn = forResult;
        }
        // Drains every started intent, printing the data URI when there is one and the extras
        // otherwise.
        for (Intent started; (started = shadowActivity.getNextStartedActivity()) != null; ) {
            System.out.println("  started " + started.getAction() + " " + (started.getData() != null ? started.getData() : started.getExtras()));
        }
        View decor = controller.get().getWindow().getDecorView();
        // Printed in hex, the form in which PluginActivityTest states the expected flags.
        System.out.println("  system UI flags 0x" + Integer.toHexString(decor.getSystemUiVisibility()));
    }
}
