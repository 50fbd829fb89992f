/*
 * WebView subclass that lets the page clients turn off network image loading while a page loads
 * and turn it back on when it finishes, recording the current state in imagesBlocked.
 */
package com.belmelia.plugin.search.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class IWebView extends WebView {

    private boolean imagesBlocked = false;

    public IWebView(Context context) {
        super(context);
    }

    public IWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void blockImages(String currentUrl){
        // While network images are blocked, image elements still lay out but are not fetched.
        // Clearing the flag in unblockImages lets the current page's images load.
        getSettings().setBlockNetworkImage(true);
        imagesBlocked = true;
    }

    public void unblockImages(String currentUrl){
        getSettings().setBlockNetworkImage(false);
        imagesBlocked = false;
    }
}
