/*
 * Web view client that reports page start and finish to the host and enforces a 30-second load
 * timeout. onPageStarted blocks network images and queues message 55555 to fire after 30 s.
 * onPageFinished unblocks images and removes that message, so only a load that never finishes
 * reaches the handler, which calls clearSearch. Connection-level errors clear the search
 * immediately. Every link is intercepted: search URLs load in place after a host refresh, and any
 * other URL goes to an external app.
 */
package com.belmelia.plugin.search.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmelia.plugin.search.host.SearchHost;
import com.belmelia.plugin.search.config.SearchUrls;

public class BrowserViewClient extends WebViewClient {

    private SearchHost host;

    public BrowserViewClient(SearchHost searchWebView) {
        host = searchWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.onPageFinished((IWebView) view, url);
        ((IWebView) view).unblockImages(url);
        // This code must match the one sent in onPageStarted, or the timeout would still fire
        // after a finished load.
        handler.removeMessages(55555);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        host.onPageStarted((IWebView) view, url);
        ((IWebView) view).blockImages(url);
        // Each page start queues a new message, so a redirect chain can queue several. The single
        // removeMessages call in onPageFinished drops all of them.
        handler.sendEmptyMessageDelayed(55555, 30000);
        super.onPageStarted(view, url, favicon);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * client, which must therefore have one. handleMessage runs on that thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 55555:
                    // timeout
                    host.clearSearch();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // Only network-level failures clear the search; other error codes get just the default
        // handling.
        if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT || errorCode == ERROR_UNKNOWN
                || errorCode == ERROR_CONNECT || errorCode == ERROR_BAD_URL || errorCode == ERROR_UNSUPPORTED_SCHEME){
            host.clearSearch();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Because this method returns true, the WebView never follows a link by itself. Search
        // URLs are reloaded explicitly after the host refresh.
        if(SearchUrls.isSearchUrl(url)){
            host.refresh();
            view.loadUrl(url);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                host.getMainActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app handles this link
            }
        }

        return true;
    }
}
