/*
 * Opens ActCommentWeb with an address under "key_url" and checks, through the WebView shadow, that
 * this address is what gets loaded. After a host lookup error the load_fail view shows. A tap on
 * it reloads the saved address even though another page was loaded in between, and the view hides
 * again once a page starts. Asking the client about the address in the last check finishes the
 * activity.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen: loads its address, offers a retry when loading fails, closes at its close address. */
@RunWith(RobolectricTestRunner.class)
public class ActCommentWebTest {

    @Test
    public void loadsRetriesAfterAnErrorAndClosesAtTheCloseAddress() throws Exception {
        StartApp.install(RuntimeEnvironment.getApplication());
        String url = "https://privacy.example/all/zh_CN/";
        ActCommentWeb web = Robolectric.buildActivity(ActCommentWeb.class,
                new Intent(RuntimeEnvironment.getApplication(), ActCommentWeb.class).putExtra("key_url", url)).setup().get();
        WebView view = web.findViewById(R.id.webview);
        View retry = web.findViewById(R.id.load_fail);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // The shadow WebView loads nothing, so the client callbacks are called directly to play
        // out the error and the page start.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertTrue(retry.isShown());
        // Loading another page first shows that the retry reloads the screen's own address, not
        // the last one loaded.
        view.loadUrl("about:blank");
        retry.performClick();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        client.onPageStarted(view, url, null);
        assertFalse(retry.isShown());

        // The client returns false for this address and finishes the screen as well.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.taobao.com/"));
        assertTrue(web.isFinishing());
    }
}
