/*
 * Robolectric tests of the WebViewDelegate singleton against a freshly set-up PluginActivity.
 * displayWebView puts a WebView in a layout that is the content view's first child, and a second
 * call replaces and destroys the first. updateURL loads into the latest view, and removeWebView
 * empties the layout and destroys the view. These changes only appear after the main looper is
 * idled, while openURL starts an ACTION_VIEW intent at once.
 */
package com.meldevo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewDelegateTest {
    private final PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();

    @Test
    public void aWebViewIsShownUpdatedAndRemoved() {
        WebViewDelegate.getInstance().displayWebView("https://example.com/news", 10, 20, 300, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // The layout holding the WebViews is the content view's first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView first = (WebView) layout.getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(first).getLastLoadedUrl());
        // Both calls are queued before the idle and run in order, so the URL update reaches the
        // second WebView.
        WebViewDelegate.getInstance().displayWebView("https://example.com/help", 1, 2, 30, 40);
        WebViewDelegate.getInstance().updateURL("https://example.com/faq");
        shadowOf(Looper.getMainLooper()).idle();
        // The second WebView replaces the first, so its margins alone place it.
        assertEquals(1, layout.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());
        WebView latest = (WebView) layout.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) latest.getLayoutParams();
        // x and y become the left and top margins, and width and height the size, so (1, 2, 30,
        // 40) reads "1,2 30x40".
        assertEquals("1,2 30x40", params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height);
        assertEquals("https://example.com/faq", shadowOf(latest).getLastLoadedUrl());

        WebViewDelegate.getInstance().removeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.getChildCount());
        assertTrue(shadowOf(latest).wasDestroyCalled());
    }

    @Test
    public void openURLStartsTheBrowser() {
        // No idle is needed: the intent is already recorded when openURL returns.
        WebViewDelegate.getInstance().openURL("https://example.com/shop");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/shop"), intent.getData());
    }
}
