/*
 * Contract through which the search views pass page-start and page-finish events and title changes
 * back to the hosting activity, and ask it to open tabs, clear or refresh the search.
 */
package com.belmelia.plugin.search.host;

import android.app.Activity;

import com.belmelia.plugin.search.SimpleSearchView;
import com.belmelia.plugin.search.view.webview.IWebView;

public interface SearchHost {
    SimpleSearchView getSearchView();

    void onPageStarted(IWebView view, String url);

    void onPageFinished(IWebView view, String url);

    void openTab(String title, String url);

    void onTitleChanged(IWebView view, String title);

    void clearSearch();

    void refresh();

    Activity getMainActivity();
}
