/*
 * Robolectric tests of SDKService.jniCall and its static notices, each against a freshly set-up
 * PluginActivity. facebookLogin drives a sign-in end to end: jniCall opens the sign-in screen for
 * result, and the test feeds back an Intent whose extras become the current AccessToken through
 * LoginManager's callback. The account message to Unity waits for the Graph answer, which is
 * posted to the main looper and so only arrives once a test idles it. Other tests check sign-out,
 * the Collections log and the payment fields handed to doSdkPay.
 */
package com.meldevo.plugin;

import static com.meldevo.plugin.PluginActivityTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKServiceTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a new activity.
     */
    private final PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();

    @Before
    public void clearLaunchMessages() {
        // Drops what the launch logged, such as the auto-rotate message PluginActivity sends at
        // create, so only the test's own messages are compared.
        ShadowLog.clear();
    }

    /** FacebookLogin, then the sign-in screen's result as Android delivers it. */
    private void facebookLogin(int resultCode, String userId, String email) {
        SDKService.getInstance().jniCall("FacebookLogin", "{}");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // 64206 is LoginManager.REQUEST_CODE, the code the registered callback listens on.
        assertEquals(64206, signIn.requestCode);
        // A null userId or email still puts the extra; getStringExtra then reads null, which the
        // sign-in handling treats as no user or no email.
        Intent result = new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_EMAIL, email);
        shadowOf(activity).receiveResult(signIn.intent, resultCode, result);
    }

    @Test
    public void facebookLoginSendsUnityTheAccount() {
        facebookLogin(Activity.RESULT_OK, "1001", "player@example.com");
        // The token is random per sign-in, so the expected message reads it back rather than
        // fixing it.
        String token = AccessToken.getCurrentAccessToken().getToken();
        // Only after this idle does the Graph answer run and send the account message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Game.OnCallResult {\"FuncName\":\"onFacebookLogin\",\"jsondata\":\"{\\\"platform\\\":\\\"android\\\","
                + "\\\"channel\\\":\\\"Facebook\\\",\\\"accesstoken\\\":\\\"" + token + "\\\",\\\"uid\\\":\\\"1001\\\","
                + "\\\"email\\\":\\\"player@example.com\\\"}\"}"), unityMessages());
    }

    @Test
    public void everySignInAnswersUnity() {
        // Sent for a cancelled sign-in, a sign-in with no user id, and a Graph answer that is an
        // error: no accesstoken or uid.
        String noToken = "Game.OnCallResult {\"FuncName\":\"onFacebookLogin\",\"jsondata\":\"{\\\"platform\\\":\\\"android\\\",\\\"channel\\\":\\\"Facebook\\\"}\"}";
        facebookLogin(Activity.RESULT_CANCELED, "1001", "player@example.com");
        // RESULT_OK without a user id makes LoginManager report an error, which also yields the
        // noToken message.
        facebookLogin(Activity.RESULT_OK, null, null);
        // An account without an email yields "email":"" in the message.
        facebookLogin(Activity.RESULT_OK, "1002", null);
        // Read before the next sign-in replaces the current token.
        String token = AccessToken.getCurrentAccessToken().getToken();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out before the Graph answers: the answer is an error.
        facebookLogin(Activity.RESULT_OK, "1003", "other@example.com");
        SDKService.getInstance().jniCall("doLogout", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The first two noToken messages come before the 1002 message because that one waits for
        // the Graph answer released at the first idle.
        assertEquals(List.of(noToken, noToken, "Game.OnCallResult {\"FuncName\":\"onFacebookLogin\",\"jsondata\":\"{\\\"platform\\\":\\\"android\\\","
                + "\\\"channel\\\":\\\"Facebook\\\",\\\"accesstoken\\\":\\\"" + token + "\\\",\\\"uid\\\":\\\"1002\\\",\\\"email\\\":\\\"\\\"}\"}",
                noToken), unityMessages());
    }

    @Test
    public void aSecondFacebookLoginSignsOutTheFirst() {
        facebookLogin(Activity.RESULT_OK, "1001", "player@example.com");
        assertNotNull(AccessToken.getCurrentAccessToken());
        SDKService.getInstance().jniCall("FacebookLogin", "{}");
        // A second FacebookLogin clears the first account's token before opening a new sign-in
        // screen.
        assertNull(AccessToken.getCurrentAccessToken());
        // The first screen was taken by facebookLogin, so this is the screen the second call
        // opened.
        assertEquals(64206, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logoutAndChangeAccountSignOut() {
        // Both calls with nobody signed in must pass without error.
        SDKService.getInstance().jniCall("doLogout", "{}");
        SDKService.getInstance().jniCall("doChangeAccount", "{}");
        facebookLogin(Activity.RESULT_OK, "1001", "player@example.com");
        SDKService.getInstance().jniCall("doLogout", "{}");
        assertNull(AccessToken.getCurrentAccessToken());
        facebookLogin(Activity.RESULT_OK, "1001", "player@example.com");
        SDKService.getInstance().jniCall("doChangeAccount", "{}");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void collectionsLogOnlyIncompleteEvents() {
        // A complete enterGame event is accepted; createRole needs no roleLevel, and levelUp needs
        // only roleLevel.
        SDKService.getInstance().jniCall("Collections", "{\"type\":\"enterGame\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"One\",\"roleLevel\":3}");
        SDKService.getInstance().jniCall("Collections", "{\"type\":\"createRole\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"One\"}");
        SDKService.getInstance().jniCall("Collections", "{\"type\":\"levelUp\",\"roleLevel\":4}");
        SDKService.getInstance().jniCall("Collections", "{\"type\":\"enterGame\",\"roleId\":\"r1\"}");
        SDKService.getInstance().jniCall("Collections", "not json");
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKService_Debug")) {
            if (item.msg.startsWith("onCollections error json:")) {
                errors.add(item.msg);
            }
        }
        // Only the enterGame with nothing but roleId and the text that is not JSON are logged,
        // each with its raw argument after the prefix.
        assertEquals(List.of("onCollections error json:{\"type\":\"enterGame\",\"roleId\":\"r1\"}", "onCollections error json:not json"), errors);
    }

    @Test
    public void paymentHandsTheGoodsToDoSdkPay() {
        final List<String> payments = new ArrayList<>();
        // The test relies on getInstance returning this subclass once it is built, since the calls
        // below go through getInstance.
        new SDKService(activity) {
            @Override
            protected void doSdkPay(boolean isLandScape, String sessionId, String qhID, String pUserId, String amount, String productName,
                    String productId, String UrlString, String UserName, String CustomInfo) {
                // UrlString and isLandScape are left out, so the record is token, RegisterId,
                // roleID, price, goodsName, goodsID, roleName, oid.
                payments.add(String.join(" ", sessionId, qhID, pUserId, amount, productName, productId, UserName, CustomInfo));
            }
        };
        String goods = "\"roleID\":\"r1\",\"roleName\":\"Hero\",\"oid\":\"o1\",\"token\":\"t1\",\"RegisterId\":\"q1\",\"goodsName\":\"Gems\",\"goodsID\":\"g1\"}";
        SDKService.getInstance().jniCall("makePayWithGoodInfo", "{\"goodsPrice\":6," + goods);
        // A price given as the string "6.5" is passed on as 6.5, just as the number 6 becomes "6".
        SDKService.getInstance().jniCall("makePayWithGoodInfo", "{\"goodsPrice\":\"6.5\"," + goods);
        // Without the goods fields no payment reaches doSdkPay, so two records are expected.
        SDKService.getInstance().jniCall("makePayWithGoodInfo", "{\"goodsPrice\":6,\"roleID\":\"r1\"}");
        assertEquals(List.of("t1 q1 r1 6 Gems g1 Hero o1", "t1 q1 r1 6.5 Gems g1 Hero o1"), payments);
    }

    @Test
    public void noticesReachUnity() {
        // These static notices need no jniCall: the switch sends channel kuaifa with the token and
        // uid, and logoutSuccess sends no jsondata.
        SDKService.runSwitchAccountFinish("t1", "u1");
        SDKService.logoutSuccess();
        assertEquals(List.of("Game.OnCallResult {\"FuncName\":\"SwitchAccountSuccess\",\"jsondata\":\"{\\\"platform\\\":\\\"android\\\","
                + "\\\"channel\\\":\\\"kuaifa\\\",\\\"accesstoken\\\":\\\"t1\\\",\\\"uid\\\":\\\"u1\\\"}\"}",
                "Game.OnCallResult {\"FuncName\":\"logoutSuccess\"}"), unityMessages());
    }
}
