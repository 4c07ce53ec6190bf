/*
 * A WebView with JavaScript and DOM storage enabled. Its client classes keep link navigation
 * inside the same view.
 */
package com.plugin.fitfun.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PublicWebView extends WebView {

    public PublicWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * 页面在当前WebView内打开
     */
    public static class BaseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    public static class BaseWebChromeClient extends WebChromeClient {
    }
}
