/*
 * Shows a web page whose URL comes from the intent, uses the page title as the screen title, and
 * shows a retry view when a load fails. initView configures the WebView through WebViewHelper,
 * attaches the page and chrome clients, and loads the page only when online. Tapping the fail view
 * retries the URL that failed last. Each finished page gets a returnValue() JavaScript call, and
 * navigating to HOME_URL closes the screen.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.support.WebViewHelper;
import com.torbelio.voice.mobile.widget.SabineWebView;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.swiss.util.Logger;
import com.xiaomi.maiba.R;

public class ActCommentWeb extends BaseActivity {

    private static final int REQUEST_CODE = 10003;

    private TitleBar titleBar;

    private SabineWebView webView;

    private TextView titleView;

    public static final String tag = "ActCommentWeb";

    private String url;

    public static final String SCHEME_HTTPS = "https";

    public static final String HOME_URL = "https://m.taobao.com/";

    private View loadFailView;

    private String failedUrl;

    private boolean isHttps = false;

    private String basicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commment_web);
        titleBar = getTitleBar();
        titleBar.showBackButton();
        initView();
    }

    @Override
    public void initView() {
        url = getIntent().getStringExtra("key_url");
        basicKey = getIntent().getStringExtra("key_basic");
        Logger.log(tag, "currnetUrl = " + url);

        // key_url must be present, since url is used here without a null check. Any URL containing
        // "https" anywhere counts as secure.
        isHttps = url.contains(SCHEME_HTTPS);
        titleView = ApiUtil.findActivityView(mActivity, R.id.tv_title);
        webView = ApiUtil.findActivityView(mActivity, R.id.webview);
        loadFailView = ApiUtil.findActivityView(mActivity, R.id.load_fail);

        WebViewHelper.configure(webView, isHttps);

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new TitleChromeClient());

        WebViewHelper.loadUrlIfOnline(webView, url);

        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // failedUrl is set only in onReceivedError, so this retries whichever load failed
                // most recently.
                WebViewHelper.loadUrlIfOnline(webView, failedUrl);
            }
        });

    }

    class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    }


    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Calls the page-defined returnValue() after each page finishes loading.
            webView.loadUrl("javascript:returnValue()");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load hides the fail view, so a successful retry clears it.
            loadFailView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailView.setVisibility(View.VISIBLE);
            failedUrl = failingUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("url = " + url);
            // Returning false lets the WebView load every URL itself; reaching HOME_URL also
            // finishes this activity.
            if(HOME_URL.equals(url)) {
                finish();
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Falls through to the default WebViewClient handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
