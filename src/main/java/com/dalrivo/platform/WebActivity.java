/*
 * Activity showing the web page named by the url intent extra, with an optional title extra, in a
 * WebView that has JavaScript and DOM storage enabled. A SmartKeyBridge is put under the key
 * smartkey in a JSON object given to the chrome client factory. A loading indicator and overlay
 * hide the page until the loading animation ends or the page finishes. Any load error with a
 * nonzero code replaces the page with an error URL taken from resources, and the page reloads on
 * every resume.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.webbridge.SmartKeyBridge;
import com.dalrivo.framework.webbridge.WebChromeClientFactory;
import com.dalrivo.framework.webkit.UrlOverrideClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AbstractActivity implements View.OnLongClickListener, AbstractActivity.ActionBarHomeAndUpListener {
	private static final SmartLogger log = LoggerFactory2.getLogger(WebActivity.class);

	private String url;
	private String errorUrl;
	private View overlayView;
	private View loadingView;
	private WebView webView;
	
	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_right);
	}
	
	@Override
	public void onActionBarHomeAndUpClick(View view) {
		this.finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setHomeAndUpListener(this);
		super.setContentView(R.layout.activity_web);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		
		Intent intent = this.getIntent();
		
		this.url = intent.getStringExtra("url");
		// Without a url there is nothing to show, so the activity logs and closes before any view
		// is set up.
		if (TextUtils.isEmpty(this.url)) {
			log.logLine("extra url required!");
			this.finish();
			return;
		}
		
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			this.setTitle(title);
		}
		
		// Only a title equal to the activity_about_no_smartkey string triggers the noSmartkey
		// analytics event; a null title never matches.
		if(this.getString(R.string.activity_about_no_smartkey).equals(title)) {
			MobclickAgent.onEvent(this, "noSmartkey");
		}
		
		Animation animation = android.view.animation.AnimationUtils.loadAnimation(WebActivity.this, R.anim.loading);
		// The listener uses views that are assigned further down. This works because the animation
		// runs only once the loading view is drawn, and by then onCreate has set those fields.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {				
				WebActivity.this.webView.setVisibility(View.GONE);
				WebActivity.this.overlayView.setVisibility(View.VISIBLE);
				WebActivity.this.loadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				WebActivity.this.overlayView.setVisibility(View.GONE);
				WebActivity.this.loadingView.setVisibility(View.GONE);
				WebActivity.this.webView.setVisibility(View.VISIBLE);
			}
		});
		
		this.errorUrl = this.getString(R.string.activity_web_alternative_error_url);
		this.overlayView = super.findViewById(R.id.activity_web_overlay);
		this.loadingView = super.findViewById(R.id.activity_web_loading);
		this.loadingView.setVisibility(View.VISIBLE);
		this.loadingView.setAnimation(animation);
		this.webView = (WebView) super.findViewById(R.id.activity_web_browser);
		
		JSONObject rootObject = new JSONObject();
		
		try {
			rootObject.put("smartkey", new SmartKeyBridge(this, this.webView));
		} catch (JSONException e) {
			log.logThrowableLine(e);
		}
		
		WebChromeClient client = WebChromeClientFactory.newInstance(this.webView, rootObject);
		
		WebSettings settings = this.webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		
		this.webView.requestFocus();
		this.webView.setOnLongClickListener(this);
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.setWebChromeClient(client);
		this.webView.setWebViewClient(new UrlOverrideClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Clearing the animation and setting the visibilities here shows the page as soon
				// as it finishes, even if the animation has not ended.
				WebActivity.this.loadingView.clearAnimation();
				WebActivity.this.loadingView.setVisibility(View.GONE);
				WebActivity.this.overlayView.setVisibility(View.GONE);
				WebActivity.this.webView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// Code 0 is ignored; every other code loads errorUrl into the same view.
				switch (errorCode) {
					case 0:
						break;
					
					default: 
						view.loadUrl(WebActivity.this.errorUrl);
						break;
				}
			}
		});
		this.webView.loadUrl(this.url);
	}

	@Override
	public boolean onLongClick(View v) {
		return true; // 屏蔽掉默认的长按弹出菜单
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs after onCreate, so a reload is requested right after the first loadUrl;
		// later resumes refresh the page.
		webView.reload();
	}
}
