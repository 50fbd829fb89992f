/*
 * Decides whether a WebView keeps a navigation or hands it to an outside app. The host of each URL
 * is checked against regular expressions read from a bundled asset file. A full match keeps the
 * page in the WebView, while any other URL, including one that fails to parse, is sent out as a
 * browsable VIEW intent.
 */
package com.dalrivo.framework.webkit;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UrlOverrideClient extends WebViewClient {

	private static final SmartLogger LOG = LoggerFactory2.getLogger(UrlOverrideClient.class);

	/**
	 * Shared by all instances and filled lazily; if the file yields no patterns, it is reread on
	 * every navigation.
	 */
	private static final Set<Pattern> DOMAIN_WHITELIST = new HashSet<Pattern>();

	private static void loadWhitelist(Context context) {
		AssetManager assets = context.getAssets();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					assets.open("webkit/override-url-domain-whitelist.conf")));
			int lineNumber = 0;
			// Each line is compiled as one pattern; a line with bad syntax is logged and skipped
			// so the remaining lines still load.
			for (String line, lineBreak; (line = reader.readLine()) != null; lineNumber++) {
				try {
					Pattern pattern = Pattern.compile(line);
					DOMAIN_WHITELIST.add(pattern);
				} catch (PatternSyntaxException e) {
					lineBreak = "Syntax error at line %d: \n";
					LOG.logFormat(lineBreak, lineNumber, e);
				}
			}
		} catch (IOException e) {
			LOG.logThrowableLine(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LOG.logLine(url);
		if (DOMAIN_WHITELIST.isEmpty())
			loadWhitelist(view.getContext());
		try {
			URL address = new URL(url);
			String host = address.getHost();
			// matches() requires the pattern to cover the whole host, not just part of it;
			// returning false lets the WebView load the URL itself.
			for (Pattern p : DOMAIN_WHITELIST)
				if (p.matcher(host).matches())
					return false;
		} catch (MalformedURLException e) {
			LOG.logThrowableLine(e);
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri data = Uri.parse(url);
			intent.setData(data);
			Context context = view.getContext();
			context.startActivity(intent);
			// Returning true tells the WebView the URL was handled elsewhere; if no activity can
			// be started, false lets the WebView load it instead.
			return true;
		} catch (Throwable e) {
			LOG.logThrowableLine(e);
			return false;
		}
	}
}
