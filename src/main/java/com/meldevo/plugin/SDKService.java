/*
 * Bridges Unity and the Facebook SDK. Unity calls jniCall with a function name and a JSON string,
 * and jniCall dispatches to the login, logout, event and payment handlers. Results go back through
 * onCallResult as JSON carrying FuncName and jsondata. Each construction replaces the static
 * sInstance, stops the previous instance's trackers, initialises the SDK and creates the
 * CallbackManager that the hosting activity feeds with activity results. Facebook login runs
 * logInWithReadPermissions, then the registered callback, then a Graph "me" request for the email.
 * Success, cancellation and errors are reported to Unity through runLoginFinish under FuncName
 * onFacebookLogin.
 */
package com.meldevo.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理类（单例） 支持: initSdk, exit, doLogin, doLogout, makePayWithGoodInfo
 */
public class SDKService {

    private static final String TAG = "SDKService_Debug";
    private static boolean Debug = false;
    public static SDKService sInstance;

    protected String mAccessToken = null;
    private Activity context;

    /**
     * Passed to doSdkPay as its orientation argument; nothing here changes it from true.
     */
    protected static boolean isLandSpace = true;

    protected static boolean isAccessTokenValid = true;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    /**
     * PluginActivity.onActivityResult forwards results here, and the login callback registered in
     * onFacebookLogin fires only through this manager.
     */
    protected CallbackManager callBackManager;

    // 单例实现
    public static SDKService getInstance() {
        // Returns null until the constructor has run once; after that it returns the most recently
        // constructed instance.
        return sInstance;
    }

    // 构造函数，需要 Activity 对象来初始化
    public SDKService(Activity pContext) {
        this.context = pContext;
        // 停止上一个实例的监听，以免它一直持有旧的 Activity
        if (sInstance != null) {
            sInstance.accessTokenTracker.stopTracking();
            sInstance.profileTracker.stopTracking();
        }
        sInstance = this;
        FacebookSdk.sdkInitialize(pContext);
        callBackManager = CallbackManager.Factory.create();
        // Both trackers only log changes; nothing is sent to Unity from them.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                Log.e("change", "_________ token changed ___________");
            }
        };
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                Log.e("change", "_________ onCurrentProfileChanged changed ___________");
            }
        };
        this.accessTokenTracker.startTracking();
        this.profileTracker.startTracking();
    }

    // 初始化 SDK，暂为空实现
    public void initSdk(String json) {
        context.runOnUiThread(new Runnable() {
            public void run() {
            };
        });
    }

    // 登录，暂为空实现
    public void doLogin(String json) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            };
        });
    }

    // 判断本地是否存在 Facebook 的 Access Token
    private boolean IsFacebookLogin() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return false;
        }

        return true;
    }

    public void doLogout(String json) {
        // 仅在已登录 Facebook 时登出
        if (IsFacebookLogin()) {
            // Unity is not notified here; logoutSuccess is a separate static call.
            LoginManager.getInstance().logOut();
        }
    }

    // 用户中心，暂为空实现
    public void userCenter() {
        context.runOnUiThread(new Runnable() {
            public void run() {
            };
        });
    }

    // 退出，暂为空实现
    public void exit(String json) {
        context.runOnUiThread(new Runnable() {
            public void run() {
            };
        });
    }

    // 将登录结果发送给 Unity
    public static void runLoginFinish(String token, String email, String id, String funcName) {
        // putOpt skips null values. With the nulls passed on cancel or error, jsondata holds only
        // platform and channel, for example {"platform":"android","channel":"Facebook"}.
        Log.e(TAG, "___ email: " + email + " id: " + id + " funcname: " + funcName);
        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", "android");
            jo.put("channel", "Facebook");
            jo.putOpt("accesstoken", token);
            jo.putOpt("uid", id);
            jo.putOpt("email", email);
            JSONObject jotounity = new JSONObject();
            jotounity.put("FuncName", funcName);
            // jsondata holds the inner object as a string rather than a nested object, so the
            // receiver parses twice.
            jotounity.put("jsondata", jo.toString());
            SDKService.onCallResult(jotounity.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same shape as runLoginFinish, but sent under the fixed FuncName SwitchAccountSuccess with
     * channel kuaifa.
     */
    public static void runSwitchAccountFinish(String token, String id) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", "android");
            jo.put("channel", "kuaifa");
            jo.putOpt("accesstoken", token);
            jo.putOpt("uid", id);
            JSONObject jotounity = new JSONObject();
            jotounity.put("FuncName", "SwitchAccountSuccess");
            jotounity.put("jsondata", jo.toString());
            SDKService.onCallResult(jotounity.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 分发来自 Unity 的调用
    public void jniCall(final String funcName, final String json) {
        // Names are matched exactly and case-sensitively. An unknown name falls through every
        // branch without effect, and a null funcName throws NullPointerException at the first
        // equals call.
        Log.d(TAG, "funcName = " + funcName + ";json = " + json);

        if (funcName.equals("initSdk")) {
            Log.d(TAG, " initSdk :json = " + json);
            initSdk(json);
        } else if (funcName.equals("doLogin")) {
            doLogin(json);
        } else if (funcName.equals("doLogout")) {
            doLogout(json);
        } else if (funcName.equals("doChangeAccount")) {
            doChangeAccount(json);
        } else if (funcName.equals("showToolBar")) {
            showToolBar(json);
        } else if (funcName.equals("exit")) {
            exit(json);
        } else if (funcName.equals("makePayWithGoodInfo")) {
            makePayWithGoodInfo(json);
        } else if (funcName.equals("userCenter")) {
            // The json argument is dropped for userCenter.
            userCenter();
        }
        // 用于处理应用上报的事件
        else if (funcName.equals("Collections")) {
            onCollections(json);
        }
        // 跳转 Facebook 官方界面登录，并返回token
        else if (funcName.equals("FacebookLogin")) {
            onFacebookLogin(json);
        }
    }

    public void onFacebookLogin(String json) {
        // 判断是否在本地已经存在了Access Token，如果存在则注销该token，这样就不会出现自动登录的情况了
        if (IsFacebookLogin()) {
            LoginManager.getInstance().logOut();
        }

        // Starts the login UI from the stored activity. The callback is registered right after the
        // login starts; this works because the result arrives later, through onActivityResult into
        // callBackManager.
        LoginManager.getInstance().logInWithReadPermissions(this.context,
                Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success is not reported yet; the access token is first used to fetch the
                        // email.
                        requestUserProfile(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled or failed login is sent to Unity with no access token.
                        Log.e("fb", "____ fb login canceled2　___");
                        runLoginFinish(null, null, null, "onFacebookLogin");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("fb", "Login error, please try again!");
                        runLoginFinish(null, null, null, "onFacebookLogin");
                    }
                });
    }

    private void requestUserProfile(final LoginResult loginResult) {
        // Queries the logged-in user with the login's own token. executeAsync below runs the
        // request asynchronously and invokes onCompleted when it finishes.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // After a Graph error Unity is told the login finished with no access
                        // token.
                        if (response.getError() == null) {
                            try {
                                Log.e(TAG, "error: " + response.getJSONObject());
                                // If the response has no "email" field, the email sent is empty.
                                String email = response.getJSONObject().has("email")
                                        ? response.getJSONObject().get("email").toString() : "";
                                // Token and user id come from the login result, not the Graph
                                // response; only the email comes from the response.
                                String token = loginResult.getAccessToken().getToken();
                                String id = loginResult.getAccessToken().getUserId();
                                runLoginFinish(token, email, id, "onFacebookLogin");
                            } catch (JSONException e) {
                                // If a JSONException is thrown here, nothing is sent to Unity for
                                // this login.
                                e.printStackTrace();
                            }
                            Log.e("Result1", response.getRawResponse());
                            Log.e("Result", object.toString());
                        } else {
                            Log.e(TAG, "error: " + response.getError());
                            runLoginFinish(null, null, null, "onFacebookLogin");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only the email field is requested, because the id is taken from the token.
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    // 用于处理应用上报的事件
    public void onCollections(String json) {
        try {

            // Invalid JSON, or a missing key read by getString or getInt, throws JSONException.
            // The catch block then logs the raw input. For example, an enterGame event without
            // roleLevel ends there after its string fields have been read.
            JSONObject jsonObj = new JSONObject(json);
            String type = jsonObj.getString("type");
            // type is compared exactly; an unknown type passes through every branch with no
            // effect.
            if (type.equals("enterGame")) {
                //进入游戏
                String roleId = jsonObj.getString("roleId");
                String roleName = jsonObj.getString("roleName");
                String serverId = jsonObj.getString("serverId");
                String serverName = jsonObj.getString("serverName");

                int roleLevel = jsonObj.getInt("roleLevel");

            } else if (type.equals("createRole")) {
                //创建角色
                String roleId = jsonObj.getString("roleId");
                String roleName = jsonObj.getString("roleName");
                String serverId = jsonObj.getString("serverId");
                String serverName = jsonObj.getString("serverName");
            } else if (type.equals("levelUp")) {
                int roleLevel = jsonObj.getInt("roleLevel");
            } else {
                if (type.equals("paySuccess")) {
                    //支付成功事件暂不处理
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "onCollections error json:" + json);
            e.printStackTrace();
        }
    }

    // 切换账号：直接注销平台登录
    public void doChangeAccount(String json) {
        doLogout(json);
    }

    // 工具条，暂为空实现
    public void showToolBar(String json) {
    }

    // 支付函数，由子类实现
    protected void doSdkPay(boolean isLandScape, String sessionId, String qhID,
            String pUserId, String amount, String productName, String productId,
            String UrlString, String UserName, String CustomInfo) {
    }

    // 解析商品信息并调用支付函数
    public void makePayWithGoodInfo(String json) {
        try {
            // Every key is required: a missing one throws, and doSdkPay is not called. Keys map to
            // parameters as follows: token becomes sessionId, RegisterId becomes qhID, roleID
            // becomes pUserId, goodsPrice becomes amount, oid becomes CustomInfo and roleName
            // becomes UserName.
            JSONObject jsonobj = new JSONObject(json);
            String amount = jsonobj.getString("goodsPrice");
            String roleid = jsonobj.getString("roleID");
            String rolename = jsonobj.getString("roleName");
            String custemInfo = jsonobj.getString("oid");
            String token = jsonobj.getString("token");
            String qhID = jsonobj.getString("RegisterId");
            String ProductName = jsonobj.getString("goodsName");
            String ProductID = jsonobj.getString("goodsID");

            doSdkPay(isLandSpace, token, qhID, roleid, amount, ProductName, ProductID,
                    "http://203.0.113.10/360Pay", rolename, custemInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // call Unity
    public static void onCallResult(String json) {
        // Messages built in these classes reach Unity through this one call, addressed to the
        // GameObject named Game and its OnCallResult method.
        UnityPlayer.UnitySendMessage("Game", "OnCallResult", json);
    }

    // 通知 Unity 已登出
    public static void logoutSuccess() {
        try {
            JSONObject jotounity = new JSONObject();
            // Unlike the other messages, this one carries no jsondata key.
            jotounity.put("FuncName", "logoutSuccess");
            SDKService.onCallResult(jotounity.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
