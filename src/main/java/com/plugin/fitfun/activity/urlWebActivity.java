/*
 * In-app browser screen that opens the URL passed under the "URL" intent extra in a PublicWebView
 * created in code and placed in the fl_webview frame. onCreate reads the extra before inflating
 * the layout, building the view and loading the page. Page callbacks keep the progress bar and the
 * back/forward icons in step with the WebView's history. The refresh, back, forward and close bars
 * all route through one onClick, which compares view ids resolved by name. Resume and pause are
 * passed on to the WebView, and onDestroy destroys it and then kills the app's own process.
 */
package com.plugin.fitfun.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.plugin.fitfun.view.PublicWebView;

/**
 * 描述：   H5界面
 */
public class urlWebActivity extends Activity implements View.OnClickListener {

    /**
     * Stays "" when the intent has no extras; with extras but no "URL" key it becomes null.
     */
    private String url = "";
    private PublicWebView mWebView;
    private FrameLayout mFrameLayout;
    private LinearLayout refresh_to_url, forward_to_url,
            back_to_url, close_to_url;

    private ImageView back_to_ib, forward_to_ib;
    private int mResId, mSize;
    private ProgressBar webProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().attach(this);
        getData();
        setContentView(ResourceUtil.getLayoutId(this, "web_url"));
        initView();
        loadUrl();
    }

    private void getData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("URL");

        }

    }

    private void initView() {
        mFrameLayout = this
                .findViewById(ResourceUtil.getId(this, "fl_webview"));
        refresh_to_url = this
                .findViewById(ResourceUtil.getId(this, "refresh_to_url"));
        forward_to_url = this
                .findViewById(ResourceUtil.getId(this, "forward_to_url"));
        back_to_url = this
                .findViewById(ResourceUtil.getId(this, "back_to_url"));
        close_to_url = this
                .findViewById(ResourceUtil.getId(this, "close_to_url"));
        back_to_ib = this.findViewById(ResourceUtil.getId(this,
                "back_to_ib"));
        forward_to_ib = this.findViewById(ResourceUtil.getId(this,
                "forward_to_ib"));
        webProgress = this.findViewById(ResourceUtil
                .getId(this, "webProgress"));

        refresh_to_url.setOnClickListener(this);
        forward_to_url.setOnClickListener(this);
        back_to_url.setOnClickListener(this);
        close_to_url.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is built with the application context, sized to fill its parent and added to
        // the frame from the inflated layout.
        mWebView = new PublicWebView(getApplicationContext());
        mWebView.setLayoutParams(params);
        mFrameLayout.addView(mWebView);

    }

    private void loadUrl() {
        Logcat.showDebug("开始加载Webview");
        mWebView.setWebChromeClient(new PublicWebView.BaseWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The reported progress goes straight to the bar as it arrives.
                webProgress.setProgress(newProgress);
            }
        });

        mWebView.setWebViewClient(new PublicWebView.BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                    Logcat.showInfo("onPageStarted,url="+url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page load, injected JavaScript starts playback of each audio element
                // on the page.
                mWebView
                        .loadUrl("javascript:(function() { var videos = document.getElementsByTagName('audio'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");

                Logcat.showInfo("onPageFinished");
                // A blue icon means history allows the move and a black one means it does not;
                // both are recomputed only when a page finishes.
                if (mWebView.canGoBack()) {
                    mResId = ResourceUtil.getDrawableId(urlWebActivity.this,
                            "back_to_front_page_blue");
                    back_to_ib.setBackgroundResource(mResId);
                } else {
                    mResId = ResourceUtil.getDrawableId(urlWebActivity.this,
                            "back_to_front_page_black");
                    back_to_ib.setBackgroundResource(mResId);
                }

                if (mWebView.canGoForward()) {
                    mResId = ResourceUtil.getDrawableId(urlWebActivity.this, "forward_to_front_page_blue");
                    forward_to_ib.setBackgroundResource(mResId);
                } else {
                    mResId = ResourceUtil.getDrawableId(urlWebActivity.this, "forward_to_front_page_black");
                    forward_to_ib.setBackgroundResource(mResId);
                }

                // Turns automatic image loading on if the settings have it off, checked after each
                // finished page.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    Logcat.showInfo("setLoadsImagesAutomatically");
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

        });
        Logcat.showDebug("开始加载Webview,url="+url);
        mWebView.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click, the same way initView looked the views up.
        if (id == ResourceUtil.getId(this, "refresh_to_url")) {
            mWebView.reload();
        } else if (id == ResourceUtil.getId(this, "back_to_url")) {
            // The check makes the button do nothing at the start of history; the forward button
            // behaves the same at the end.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }

        } else if (id == ResourceUtil.getId(this, "forward_to_url")) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (id == ResourceUtil.getId(this, "close_to_url")) {
            // Close clears the history, detaches from ActivityUtils and finishes, which leads on
            // to onDestroy.
            mWebView.clearHistory();
            ActivityUtils.getInstance().detach(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
        // 杀进程
        int myPid = android.os.Process.myPid();
        // Killing this pid ends the whole app process, not just this screen, so everything else
        // running in it stops when this activity is destroyed.
        android.os.Process.killProcess(myPid);
    }
}
