/*
 * Shows web pages in a WebView placed over the Unity view at a given pixel rectangle. It can also
 * load a new URL into that view, remove the view, or hand a URL to another app through an
 * ACTION_VIEW intent. The constructor adds a full-size LinearLayout to the activity's content and
 * stores itself in the static field that getInstance returns. Each WebView shown later becomes a
 * child of that layout, and view changes are posted with runOnUiThread.
 */
package com.meldevo.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewDelegate extends Activity {
    private static final String TAG = "PlatformHelper_Debug";
    private PluginActivity mContext;
    private LinearLayout m_webLayout;
    private WebView m_webView;
    private static WebViewDelegate sInstance;
    public WebViewDelegate(PluginActivity pContext) {
        mContext = pContext;
        sInstance = this;
        m_webLayout = new LinearLayout(pContext);
        // 添加承载 webview 的布局
        pContext.addContentView(m_webLayout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        Log.e(TAG, "new WebViewDelegate");
    }

    public static WebViewDelegate getInstance()
    {
        return sInstance;
    }

    /**
     * x, y, width and height are in pixels. Each call removes the WebView shown before and adds
     * a new one, which m_webView then points to.
     */
    public void displayWebView(final String url, final int x, final int y, final int width, final int height)
    {
        mContext.runOnUiThread(new Runnable() {
            public void run()
            {
                removeWebView(); // 先移除上一个 WebView
                m_webView = new WebView(mContext);
                m_webLayout.addView(m_webView);
                // The params are LinearLayout.LayoutParams because addView has just attached the
                // view to a LinearLayout; before addView they would be null. For example, x=100
                // and y=50 place the view 100 px from the left and 50 px from the top of the
                // layout.
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) m_webView.getLayoutParams(); //取 WebView 当前的布局参数 
                linearParams.leftMargin = x;
                linearParams.topMargin = y;
                linearParams.width = width;
                linearParams.height = height;

                m_webView.setLayoutParams(linearParams);

                WebViewClient client = new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String parUrl)
                    {
                        // Returning false lets the WebView load every clicked link itself instead
                        // of passing it to another app.
                        return false;
                    }
                    @Override
                    public void onPageFinished(WebView webView, String parUrl)
                    {
                    }
                };
                m_webView.setWebViewClient(client);
                // webview settings
                m_webView.setWebChromeClient(new WebChromeClient());

                WebSettings s = m_webView.getSettings();
                // With no cache and app cache off, each load goes to the network. The transparent
                // background lets the Unity view show through wherever the page draws nothing.
                s.setCacheMode(WebSettings.LOAD_NO_CACHE);
                s.setAppCacheEnabled(false);
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                s.setBuiltInZoomControls(true);
                s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                // A wide viewport with overview mode zooms the page out to fit the view's width.
                s.setUseWideViewPort(true);
                s.setLoadWithOverviewMode(true);
                s.setJavaScriptEnabled(true);

                m_webView.loadUrl(url);
            }});
    }

    public void updateURL(final String url)
    {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Needs a prior displayWebView call, since m_webView is only assigned there.
                m_webView.loadUrl(url);
            }});
    }

    public void openURL(String url)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Started directly on the caller's thread, without runOnUiThread.
        mContext.startActivity(intent);
    }

    public void removeWebView()
    {
        // When called from displayWebView's UI-thread runnable, runOnUiThread runs the block at
        // once. The old view is therefore removed and destroyed before m_webView is reassigned.
        // From any other thread the block is posted instead.
        if (m_webView != null) {
            mContext.runOnUiThread( new Runnable() {
                public void run() {
                    m_webLayout.removeView(m_webView);
                    m_webView.destroy();
                }
            }); 
        }
    }
}
