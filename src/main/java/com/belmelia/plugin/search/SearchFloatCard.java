/*
 * Hosts a search card that lets the user type a query, shows filtered suggestions while typing,
 * and loads results in an embedded web view. Callers open it with open() or openTab(). search()
 * turns the typed text into a result URL and loads it, and the web clients report back through
 * onPageStarted, onTitleChanged and clearSearch. All view switching goes through the handler's
 * message codes: 0 shows typing mode for the current query, 1 toggles the keyboard, 2 shows the
 * web view and 3 shows the error layout. startWatcher polls the edit text on a timer and is paired
 * with cancelWatcher, while the shared query, lastQuery and errorShown fields decide which state
 * is shown.
 */
package com.belmelia.plugin.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmelia.plugin.search.host.SearchHost;
import com.belmelia.plugin.search.config.SearchUrls;
import com.belmelia.plugin.search.utils.SearchUtil;
import com.belmelia.plugin.search.utils.ViewUtil;
import com.belmelia.plugin.search.view.adapter.SearchResultAdapter;
import com.belmelia.plugin.search.view.webview.BrowserChromeClient;
import com.belmelia.plugin.search.view.webview.BrowserViewClient;
import com.belmelia.plugin.search.view.webview.IWebView;
import com.belmelia.plugin.search.view.webview.WebViewSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFloatCard extends LinearLayout implements SearchHost {
    /**
     * Static, so the last seen text is shared by every card instance in the process; the watcher
     * compares the edit text against it to detect new typing.
     */
    private static String lastQuery = "";
    /**
     * Current query: the trimmed text the watcher last saw, the submitted text, or the page title.
     */
    private String query = "";
    private LinearLayout resultContainer;
    private ScrollView scrollView;
    private SearchResultAdapter suggestionAdapter;
    private SimpleSearchView searchView;
    private View errorLayout;
    private PopupWindow popupWindow;
    private Timer timer;
    /**
     * Built without a looper argument, so it runs on the thread that creates the view; timer ticks
     * post here so that views are only touched on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Drops every message once the host activity is finishing, because the views may
            // already be going away.
            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                return;
            }

            switch (message.what) {
                // Code 0 returns to typing mode by hiding the web view, the error layout, the
                // progress bar and any popup that is showing.
                case 0:
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    searchView.setProgressVisible(false, false);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // An empty query hides the suggestion area and stops any page load; otherwise
                    // the adapter filters suggestions by the query and the list scrolls back to
                    // the top.
                    if (TextUtils.isEmpty(query)) {
                        scrollView.setVisibility(View.GONE);
                        resultContainer.setVisibility(View.GONE);
                        webView.stopLoading();
                        webView.setVisibility(View.GONE);
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        suggestionAdapter.getFilter().filter(query);
                        scrollView.scrollTo(0, 0);
                    }
                    break;
                case 1:
                    ViewUtil.toggleKeyboard(searchView);
                    break;
                // Code 2 shows only the web view, and code 3 shows only the error layout.
                case 2:
                    scrollView.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    scrollView.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(message);
        }
    };
    private Context context;
    private IWebView webView;
    public String src = "";
    /**
     * Set by clearSearch after a load error so that onPageStarted does not bring the web view back
     * over the error layout; cleared when a page title arrives.
     */
    private boolean errorShown = false;

    public SearchFloatCard(Context context) {
        super(context);
        initViews(context);
    }

    public SearchFloatCard(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initViews(context);
    }

    /**
     * Inflates the layout, connects the web view to this card through the chrome and view clients,
     * and builds the suggestion adapter that fills resultContainer.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.action_search_card_search, this);
        this.context = context;
        searchView = (SimpleSearchView) findViewById(R.id.searchView);
        webView = (IWebView) findViewById(R.id.result_webview);
        resultContainer = (LinearLayout) findViewById(R.id.msearch_main_container);
        scrollView = (ScrollView) findViewById(R.id.msearch_main_scroll);
        errorLayout = findViewById(R.id.msearch_webview_error_layout);

        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserViewClient(this));
        WebViewSettings.configure(webView);

        suggestionAdapter = new SearchResultAdapter(this.context, resultContainer, this);

        bindListeners();
    }

    private void bindListeners() {
        errorLayout.findViewById(R.id.msearch_error_refresh).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                search();
            }
        });
        searchView.setOnSearchListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchView.setOnCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button calls this before it empties the field, so lastQuery records
                // the old text. With "cat" typed, the next tick sees "" differ from "cat", sets
                // query to "" and sends code 0, which hides the suggestions.
                startWatcher();
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Search, Done and Go keyboard actions and a hardware Enter key all submit;
                // returning true consumes the event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_GO)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SearchFloatCard.this.search();
                    return true;
                }
                return false;
            }
        });
        searchView.setOnVoiceClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent speechIntent = new Intent(getContext(), SpeechActivity.class);
                speechIntent.putExtra("src", "360_launcher_speak");
                // NEW_TASK lets the start succeed even when the context is not an activity.
                speechIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                speechIntent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                getContext().startActivity(speechIntent);
            }
        });

        scrollView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideKeyboard(searchView);
                // Returns false so the scroll view still receives the touch and scrolls.
                return false;
            }
        });

        // A click that reaches the card itself, and is not consumed by a child, closes the host
        // activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }

        });
    }

    public void search() {
        lastQuery = query;
        // Whitespace-only text counts as empty: an alert is shown, its button refocuses the field,
        // and nothing loads.
        if (TextUtils.isEmpty(searchView.getText().trim())) {
            MessageDialog.Builder builder = new MessageDialog.Builder(context);
            builder.setTitle(R.string.msearch_widget_alert)
                    .setMessage(R.string.msearch_widget_search_query_can_not_be_null)
                    .setPositiveButton(R.string.msearch_widget_ensure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            searchView.focusEdit();
                        }
                    }).show();
            return;
        }

        // The untrimmed text becomes the query. Writing it back moves the cursor to the end, and
        // because the text now equals query, the watcher skips it.
        query = searchView.getText();
        ViewUtil.hideKeyboard(searchView);
        searchView.setText(query);

        String url;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("query", query);
        try {
            // URLEncoder turns an ordinary space into a plus sign but a no-break space into
            // %C2%A0, so that sequence is rewritten to %20.
            url = SearchUrls.buildSearchUrl(URLEncoder.encode(query, "utf-8").replace("%C2%A0", "%20"), src);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding throws, the raw query is passed unencoded and the error is logged.
            url = SearchUrls.buildSearchUrl(query, src);
            SearchUtil.logError(e);
        }

        // The source tag applies to this one search only; later searches pass an empty src unless
        // open, openTab or setSrc sets it again.
        src = "";

        searchView.setProgressVisible(true, true);
        webView.loadUrl(url);
        webView.requestFocus();
    }

    @Override
    public void onPageFinished(IWebView webView, String url) {
    }

    /**
     * Hides the progress bar with the slide animation, switches to the web view unless a load
     * error is on screen, and hides the keyboard.
     */
    @Override
    public void onPageStarted(IWebView webView, String url) {
        searchView.setProgressVisible(false, true);
        if (!errorShown) {
            handler.sendEmptyMessage(2);
        }
        ViewUtil.hideKeyboard(searchView);
    }

    /**
     * Non-empty text switches to the web view and searches at once. An empty or null query, which
     * setQuery ignores, shows typing mode and toggles the keyboard after 200 ms.
     */
    public void open(String query, String src) {
        this.setQuery(query);
        this.src = src;
        SearchFloatCard.this.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(query)) {
            handler.sendEmptyMessage(2);
            search();
        } else {
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    /**
     * Stops polling; startWatcher replaces the timer on its next call.
     */
    public void cancelWatcher() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void openTab(final String query, final String src) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SearchFloatCard.this.src = src;
                SearchFloatCard.this.query = query;
                searchView.setText(query);
                search();
            }

        });
    }

    /**
     * Polls every 400 ms, with the first tick at once, and replaces any earlier timer. A tick acts
     * only when the text differs from both lastQuery and query: with both "" and "cat" typed,
     * query and lastQuery become "cat" and code 0 filters suggestions, and the next tick sees no
     * change.
     */
    public void startWatcher() {
        lastQuery = searchView.getText();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the timer's thread, so each check is posted to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String query = SearchFloatCard.this.searchView.getText();
                        if (lastQuery.equals(query) || SearchFloatCard.this.query.equals(query)) {
                            return;
                        }

                        // query is trimmed but lastQuery keeps the raw text, so "cat " does not
                        // trigger a second refresh on the next tick.
                        SearchFloatCard.this.query = searchView.getText().trim();
                        lastQuery = query;
                        // Removing any queued code 0 first leaves at most one refresh pending.
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }, 0, 400);
    }

    /**
     * Puts the page title into the field and into both query fields, so the watcher does not treat
     * the title as typing; it also clears the error flag.
     */
    @Override
    public void onTitleChanged(IWebView webView, String title) {
        errorShown = false;
        lastQuery = title;
        query = title;
        searchView.setText(title);
    }

    /**
     * Called on a load error: sets errorShown, switches to the error layout and hides the progress
     * bar without animation.
     */
    @Override
    public void clearSearch() {
        errorShown = true;
        handler.sendEmptyMessage(3);
        searchView.setProgressVisible(false, false);
        ViewUtil.hideKeyboard(searchView);
    }

    @Override
    public void refresh() {
        searchView.setProgressVisible(true, true);
    }

    @Override
    public Activity getMainActivity() {
        return (Activity) getContext();
    }

    public String getQuery() {
        return query;
    }

    @Override
    public SimpleSearchView getSearchView() {
        return searchView;
    }

    /**
     * A null query is ignored and leaves both the query and the field unchanged.
     */
    public void setQuery(String query) {
        if (null == query) {
            return;
        }
        this.query = query;
        searchView.setText(query);
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
