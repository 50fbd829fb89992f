/*
 * Fetches suggested search words for a keyword from a remote suggest service and wraps them as
 * SearchWordItem rows. The keyword is URL-encoded and sent through JsonRequest to the URL that
 * SearchUrls builds. The strings in the response's "word" array are returned in order. A null
 * response gives an empty list, and malformed JSON keeps whatever was added before the error.
 */
package com.belmelia.plugin.search.view.suggest;

import com.belmelia.plugin.search.SimpleSearchView;
import com.belmelia.plugin.search.config.SearchUrls;
import com.belmelia.plugin.search.utils.JsonRequest;
import com.belmelia.plugin.search.utils.SearchUtil;
import com.belmelia.plugin.search.view.item.SearchWordItem;
import com.belmelia.plugin.search.view.item.SuggestionItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionFetcher {
    public static List<String> fetchWords(String keyword){
        List<String> result = new ArrayList<String>();

        // 对keyword进行urlencode
        try {
            // URLEncoder turns spaces into "+" and escapes non-ASCII characters as UTF-8 bytes;
            // for example, "a b" becomes "a+b".
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SearchUtil.logError(e);
            // This fallback escapes only spaces. UTF-8 is a charset every Java platform must
            // support, so this branch does not run in practice.
            keyword = keyword.replaceAll(" ", "%20");
        }

        JsonRequest request = new JsonRequest();
        Object json = request.request(SearchUrls.buildSuggestUrl(keyword));
        if(json != null){
            String js = json.toString();
            try {
                // The response must be an object such as {"word":["a","ab"]}. A missing "word" key
                // throws, leaving result with whatever had been added.
                JSONObject jo = new JSONObject(js);
                JSONArray ja = jo.getJSONArray("word");
                for(int i=0; i<ja.length(); i++){
                    result.add(ja.getString(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static List<SuggestionItem> fetchSuggestions(String keyword, SimpleSearchView searchView){
        List<SuggestionItem> result = null;
        // The lock is held on the class, so concurrent callers perform their network fetches one
        // at a time.
        synchronized (SuggestionFetcher.class) {

            result = new ArrayList<SuggestionItem>();
            List<String> words = fetchWords(keyword);

            for (String string : words) {
                result.add(new SearchWordItem(string, searchView));
            }
        }
        return result;
    }
}
