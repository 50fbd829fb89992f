/*
 * Builds the suggestion and mobile search URLs and decides whether a loaded URL is a search-result
 * page. currentQuery is a shared static slot that starts empty and that any caller may read or
 * overwrite.
 */
package com.belmelia.plugin.search.config;

import android.text.TextUtils;

import java.net.URLDecoder;

public class SearchUrls {

    public static String currentQuery = "";

    /**
     * The text is appended unchanged, so callers must encode it before passing it in.
     */
    public static String buildSuggestUrl(String text) {
        return "http://sug.so.360.cn/suggest/word?encodein=utf-8&encodeout=utf-8&format=sjson&word="+text;
    }

    private static String searchUrlTemplate = "http://m.so.com/s?q=%s&src=%s&srcg=360_launcher&category=internal";

    /**
     * A null or empty src falls back to the default source tag; q is also inserted as given,
     * without encoding.
     */
    public static String buildSearchUrl(String q, String src) {

        if (TextUtils.isEmpty(src)) {
            return String.format(searchUrlTemplate, q ,"360_launcher_icon");
        } else {
            return String.format(searchUrlTemplate, q ,src);
        }
    }

    /**
     * The URL is decoded first so that a redirect wrapper carrying a percent-encoded search link
     * still matches the prefix check on the next branch. The news-host exclusion tests the raw url
     * for "transcode".
     */
    public static boolean isSearchUrl(String url) {
        String finalUrl = URLDecoder.decode(url);

        if(TextUtils.isEmpty(finalUrl))
            return false;

        if (finalUrl.startsWith("http://m.news.so.com") && url.contains("transcode")) {
            return false;
        } else if (finalUrl.startsWith("http://j.www.so.com/?u=http://m.so.com/s?q=")){
            return true;
        } else
            return (finalUrl.startsWith("http://m.so.com"));
    }
}
