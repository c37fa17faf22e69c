/*
 * Shows a WebView with a thin horizontal bar that tracks page load progress, with zoom and
 * built-in zoom controls turned on. The bar is an absolutely positioned child view. Scroll changes
 * move it to the new scroll offset, and the chrome client shows, updates and hides it as loading
 * proceeds.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.xiaomi.maiba.R;

public class SabineWebView extends WebView {

    private ProgressBar progressBar;

    public SabineWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // Full width, 5 pixels tall, at x 0 and y 0. WebView lays out its children as an
        // AbsoluteLayout, so these params place the bar.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0);
        progressBar.setLayoutParams(layoutParams);

        Drawable drawable = context.getResources().getDrawable(R.drawable.layer_list_web_progress_bar);

        progressBar.setProgressDrawable(drawable);

        this.addView(progressBar);

        this.setWebChromeClient(new ProgressChromeClient());

        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
        // Moving the bar to the new scroll offsets keeps it at the top of the visible area;
        // otherwise it would scroll away with the page.
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar is hidden, and any lower value shows it again, so a new load brings
            // it back.
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            } else {
                if(progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
