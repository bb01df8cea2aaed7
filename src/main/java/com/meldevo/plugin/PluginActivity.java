/*
 * Hosts the Unity player and, in onCreate, builds the plugin helpers, including the SDKService
 * singleton, the web view layer and the speech SDK utility. A nested ContentObserver watches the
 * system accelerometer-rotation setting and reports it to Unity as a JSON message through
 * SDKService.onCallResult: once at creation, and again on each change while registered. The
 * observer is registered in onResume and unregistered in onDestroy. Gaining focus or releasing a
 * volume key re-applies the immersive full-screen flags. Activity results with request code 64206
 * are routed into the SDKService callback manager.
 */
package com.meldevo.plugin;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class PluginActivity extends UnityPlayerActivity  {
    private xiyouVideoDelegate mVideoDelegate;

    // 监听系统自动旋转开关
    private RotationObserver mRotationObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The SDKService constructor sets the static singleton that onActivityResult later reads
        // through getInstance(). The other helpers are created for their constructors' side
        // effects and are not kept here.
        new SDKService(this);
        new PlatformHelper(this);
        new WebViewDelegate(this);

        // 初始化讯飞语音 SDK
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        new IatDelegate(this);
        mVideoDelegate = new xiyouVideoDelegate(this);

        // The observer is only constructed here and does not listen until onResume registers it,
        // so the next call sends the current setting once up front. The Handler binds change
        // callbacks to the main thread's looper, because onCreate runs on that thread.
        mRotationObserver = new RotationObserver(new Handler());
        sendAndroidOrientationStatus(Integer.toString(mRotationObserver.getRotationStatus(this)));
        // 获取启动应用的intent,处理回调的数据
        onNewIntent(getIntent());
    }

    /**
     * 切换屏幕方向的状态
     * 
     * @param data 状态数据(0/1: 0-自动旋转禁止；1-自动旋转允许；字符串形式)
     */
    private void sendAndroidOrientationStatus(String data) {
        try {
            // Unity reads FuncName to pick a handler and jsondata as the payload, here the string
            // "0" or "1". Any exception is swallowed, so a failed build sends nothing.
            JSONObject jotounity = new JSONObject();
            jotounity.put("FuncName", "AndroidRotateStateChanged");
            jotounity.put("jsondata", data);
            SDKService.onCallResult(jotounity.toString());
        } catch(Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /** 隐藏系统自带导航栏 */
    public void hideNavigationBar() {
        // Combines a stable full-screen layout with hidden navigation and status bars. On KitKat
        // and later, the sticky immersive flag lets the bars reappear briefly on a swipe and then
        // hide again. Older versions only dim them with the low-profile flag.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onResume unregisters the observer before it registers it again; this unregisters it for
        // good.
        mRotationObserver.stopObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoDelegate.onResume();
        mRotationObserver.stopObserver();
        mRotationObserver.startObserver();// 每次回到应用时重新监听自动旋转开关
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false whatever the superclass returned, so every key-up is reported as
        // unhandled.
        super.onKeyUp(keyCode, event);
        // 音量键会唤出导航栏，重新隐藏
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigationBar();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * Facebook 登录回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 64206 is acted on; other codes reach the superclass and nothing more.
        switch (requestCode) {
        case 64206:
            // CallBackManager 回调
            SDKService.getInstance().callBackManager.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * 监听系统自动旋转开关，状态改变时通知 Unity
     */
    private class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        /**
         * A result of 1 means auto-rotate is on and 0 means off. If the setting is missing, the
         * exception is logged and 0 is returned, so Unity sees rotation as disabled.
         */
        public int getRotationStatus(Context context) {
            int status = 0;
            try {
                status = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return status;
        }

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        public void setScreenRotation() {
            // Any value other than 1 is reported as "0".
            if (getRotationStatus(PluginActivity.this) == 1) {
                sendAndroidOrientationStatus("1");
            } else {
                sendAndroidOrientationStatus("0");
            }
        }

        // 当设置值有改变时通知 Unity
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // selfChange is ignored; the setting is re-read on each notification rather than
            // inferred from it.
            setScreenRotation();
        }

        // 实现监听开关函数
        public void startObserver() {
            // notifyForDescendants is false, so only this exact setting URI triggers onChange.
            mResolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }
}
