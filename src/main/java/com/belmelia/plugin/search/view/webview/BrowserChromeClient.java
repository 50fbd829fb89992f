/*
 * Chrome client for the search web view. Console messages from the page that contain the current
 * TokenProvider token are passed to OpenAppHandler as scheme URLs. Geolocation prompts are
 * answered with a denial that is not remembered. When a title ends with a fixed result-page suffix
 * and is not the not-found page title, the suffix is stripped, a script is injected and the host
 * receives the new title.
 */
package com.belmelia.plugin.search.view.webview;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.web.OpenAppHandler;
import com.belmelia.plugin.search.web.TokenProvider;
import com.belmelia.plugin.search.web.WebViewInjector;
import com.belmelia.plugin.search.host.SearchHost;

public class BrowserChromeClient extends WebChromeClient {

    private OpenAppHandler logger = new OpenAppHandler();
    private SearchHost host;

    public BrowserChromeClient(SearchHost searchWebView) {
        host = searchWebView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Messages without the token go only to the default handling.
        if (message.contains(TokenProvider.getToken())) {
            logger.handleSchemeUrl(host.getMainActivity(), message);
        }

        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        if (callback != null) {
            // The arguments are the origin, allow = false and retain = false, so the prompt comes
            // back on the next request.
            callback.invoke(origin, false, false);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(title.endsWith("_360搜索") && !title.equals(view.getContext().getResources().getString(R.string.msearch_page_not_found))){
            title = title.replace("_360搜索", "");
            WebViewInjector.inject(view);
            // The cast holds only when the WebView passed in is an IWebView.
            host.onTitleChanged((IWebView)view, title);
        }
        super.onReceivedTitle(view, title);
    }
}
