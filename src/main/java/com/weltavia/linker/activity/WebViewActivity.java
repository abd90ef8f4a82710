/*
 * Shows a titled page that loads the "url" intent extra in a WebView, keeps the screen in the
 * loading state until the page finishes, and then fades the view in.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

/**
 * WebView加载页
 */
public class WebViewActivity extends HHBaseDataActivity {

    // Views
    private WebView webView;

    @Override
    public void onPageLoad() {
    }

    @Override
    public boolean initOnCreate() {
        // Moves to SUCCESS and then LOADING, so the base class ends in the loading state until
        // onPageFinished sets SUCCESS again.
        changeLoadState(HHLoadState.SUCCESS);
        changeLoadState(HHLoadState.LOADING);
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_web_view, null);
        webView = (WebView) HHViewHelper.getViewByID(view, R.id.webView);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(getIntent().getStringExtra("title"));
        showWebView();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    private void showWebView() {
        // Fades from fully transparent to opaque over 800 ms; fillAfter keeps it opaque once done.
        final AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(800);
        animation.setFillAfter(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                changeLoadState(HHLoadState.SUCCESS);
                webView.setAnimation(animation);
                animation.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView.
                webView.loadUrl(url);
                return true;
            }
        });
    }

}
