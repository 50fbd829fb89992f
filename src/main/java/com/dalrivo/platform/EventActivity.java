/*
 * Hosts a WebView for an event page with JavaScript and DOM storage enabled and a bridge object
 * passed to the chrome client. A loading animation hides the page behind an overlay from page
 * start until the page finishes, and a load error diverts to an alternative error page.
 * Navigations the page starts are handed to an external app where one can be started. An
 * action-bar button calls the page's downloadAllApk function, and the page reloads each time the
 * activity resumes.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.framework.webbridge.SmartKeyBridge;
import com.dalrivo.framework.webbridge.WebChromeClientFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends AbstractActivity implements View.OnClickListener, View.OnLongClickListener, AbstractActivity.ActionBarHomeAndUpListener {

	private String eventUrl;
	private String errorUrl;
	private WebView webView;
	private TextView downloadAllButton;
	private ImageView loadingView;
	private View overlayView;

	/**
	 * Inflates the download-all view, registers this activity for clicks on its button and hands
	 * the whole view to the action bar.
	 */
	@Override
	public View[] getExtraActionButtons() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_event_download_all, null);
		downloadAllButton = (TextView) view.findViewById(R.id.activity_event_btn_download_all);
		downloadAllButton.setOnClickListener(this);
		return new View[] { view };
	}

	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	@Override
	public void onActionBarHomeAndUpClick(View view) {
		this.finish();
	}

	/**
	 * Runs the page's own downloadAllApk script, so the button has an effect only once a page that
	 * defines that function has loaded.
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (R.id.activity_event_btn_download_all == id) {
			this.webView.loadUrl("javascript:downloadAllApk()");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		super.setContentView(R.layout.activity_event);
		super.setHomeAndUpListener(this);
		this.eventUrl = super.getString(R.string.activity_event_smartkey_event_url);
		this.errorUrl = super.getString(R.string.activity_web_alternative_error_url);
		overlayView = super.findViewById(R.id.activity_event_overlay);
		loadingView = (ImageView) super.findViewById(R.id.activity_event_loading);
		webView = (WebView) super.findViewById(R.id.activity_event_browser);
		// While the animation runs, the WebView is hidden behind the overlay and spinner.
		// onPageFinished repeats the end state after clearAnimation, so the page is shown whether
		// or not the animation has ended.
		final Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				webView.setVisibility(View.GONE);
				overlayView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loadingView.setVisibility(View.GONE);
				overlayView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The chrome client factory receives the bridge under the key "smartkey".
		JSONObject extra = new JSONObject();
		try {
			extra.put("smartkey", new SmartKeyBridge(this, this.webView));
		} catch (JSONException jsonException) {
			// Should never happens, ignore
		}
		WebChromeClient webChromeClient = WebChromeClientFactory.newInstance(this.webView, extra);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setOnLongClickListener(this);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(
				new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						loadingView.clearAnimation();
						loadingView.setVisibility(View.GONE);
						overlayView.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						loadingView.startAnimation(loadingAnimation);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Every error code other than 0 loads the alternative error URL in the
						// same WebView.
						switch (errorCode) {
							case 0:
								break;
							default:
								view.loadUrl(errorUrl);
								break;
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView webView, String url) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse(url));
							startActivity(i);
							return true;
						} catch (Exception e) {
							return super.shouldOverrideUrlLoading(webView, url);
						}
					}
				}
		);
		webView.loadUrl(this.eventUrl);
	}

	/**
	 * Consumes long presses so the WebView's default long-press handling does not start.
	 */
	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	/**
	 * Reloads on every resume, including the first one right after onCreate, so the page refreshes
	 * when the user returns from an opened app.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.webView.reload();
	}

}
