/*
 * Builds the search result list shown in a LinearLayout from a typed query. The Filter's
 * performFiltering runs on a worker thread and assembles sections in order: matching local apps,
 * matching contacts deduplicated by id, then web suggestions, each as a title item followed by one
 * batched list item; the app and contact sections are each skipped when their preference is off,
 * and both default to on. publishResults, on the main thread, stores the normalized query and
 * items, clears the container, sets its visibility and adds one view per item through
 * refreshViews.
 */
package com.belmelia.plugin.search.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.model.AppEntry;
import com.belmelia.plugin.search.model.SearchResult;
import com.belmelia.plugin.search.host.SearchHost;
import com.belmelia.plugin.search.lookup.AppIndex;
import com.belmelia.plugin.search.lookup.ContactIndex;
import com.belmelia.plugin.search.utils.SearchUtil;
import com.belmelia.plugin.search.view.suggest.SuggestionFetcher;
import com.belmelia.plugin.search.view.item.AppItem;
import com.belmelia.plugin.search.view.item.BatchedSuggestionList;
import com.belmelia.plugin.search.view.item.ContactItem;
import com.belmelia.plugin.search.view.item.SearchWordItem;
import com.belmelia.plugin.search.view.item.SuggestionItem;
import com.belmelia.plugin.search.view.item.TitleItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter implements Filterable {
    private Context context;
    private LinearLayout container;
    private SearchHost searchPanel;
    private List<SuggestionItem> items;
    private String query = "";

    public SearchResultAdapter(Context context, LinearLayout container, SearchHost searchPanel) {
        this.context = context;
        this.container = container;
        this.searchPanel = searchPanel;
    }

    /**
     * publishResults writes query on the main thread; refreshViews reads it on the main
     * thread.
     */
    private Filter filter = new Filter() {
        /**
         * Worker thread
         * 对搜索关键字进行匹配和过滤, 返回结果对象
         */
        @SuppressLint("DefaultLocale") @Override
		protected FilterResults performFiltering(CharSequence keyword) {
            FilterResults results = new FilterResults();
            List<SuggestionItem> resultItems = new ArrayList<SuggestionItem>();

            // The query is lowercased and stripped of all spaces, so Foo Bar becomes foobar;
            // publishResults repeats the same steps to keep its query equal to the one searched.
            String query = keyword.toString().toLowerCase();
            query = query.trim();
            query = query.replace(" ", "");

            // The emptiness test reads the raw keyword, so a keyword of only spaces passes it and
            // the lookups run with an empty query.
            if(TextUtils.isEmpty(keyword)){
                results.count = resultItems.size();
                results.values = resultItems;
                return results;
            }

            // Preferences are read on each filtering pass, so turning a source on or off takes
            // effect on the next filter call.
            if(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("search_local_app", true)) {
                try {
                    List<SuggestionItem> batchItems = new ArrayList<SuggestionItem>();
                    // 查找本地应用程序
                    List<AppEntry> resultList = AppIndex.searchApps(context, query);
                    // 本地APP搜索结果
                    if(resultList.size() > 0) {
                        resultItems.add(new TitleItem(context.getResources().getString(R.string.msearch_widget_application)));

                        for(final AppEntry app : resultList) {
                            final AppItem item = new AppItem(app);
                            item.setClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SearchUtil.startPopupSwitchService(context, "msearch_local_app");
                                }
                            });
                            batchItems.add(item);
                        }
                        resultItems.add(new BatchedSuggestionList(batchItems));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            if(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("search_local_contact", true)) {
                try {
                    //查找本地联系人
                    List<SearchResult> contactList = ContactIndex.searchContacts(context, query);
                    List<SuggestionItem> contactItems = new ArrayList<SuggestionItem>();
                    // 本地联系人搜索结果
                    if (contactList.size() > 0) {
                        resultItems.add(new TitleItem(context.getResources().getString(R.string.msearch_contact)));
                        for (final SearchResult contact : contactList) {
                            final ContactItem item = new ContactItem(contact);
                            item.setClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SearchUtil.startPopupSwitchService(context, "msearch_local_contact");
                                }
                            });

                            // id去重
                            if (!isDuplicateContact(contactItems, contact)) {
                                contactItems.add(item);
                            }
                        }
                    }
                    if(contactItems.size() > 0) resultItems.add(new BatchedSuggestionList(contactItems));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Web suggestions are fetched on this worker thread with the normalized query, and
            // unlike the local sections they are not wrapped in a try block or gated by a
            // preference.
            final List<SuggestionItem> items = SuggestionFetcher.fetchSuggestions(query,searchPanel.getSearchView());
            if(!items.isEmpty()) {
                TitleItem titleItem = new TitleItem(context.getResources().getString(R.string.msearch_search_in_webpage));

                for (final SuggestionItem item : items) {
                    // Each handler casts its item to SearchWordItem to read the word it opens in a
                    // tab, so every fetched suggestion must be one.
                    item.setClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchPanel.openTab(((SearchWordItem) item).word, "360_launcher_sug");
                            SearchUtil.startPopupSwitchService(context, "msearch_sugesstion");
                        }
                    });
                }

                resultItems.add(titleItem);
                resultItems.add(new BatchedSuggestionList(items));
            }

            // 返回搜索结果
            results.count = resultItems.size();
            results.values = resultItems;

            return results;
        }

        /**
         * MAIN THREAD
         * 刷新视图
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Writes the adapter's query field, which the refreshViews call below reads when
            // creating each view.
            query = constraint.toString().toLowerCase().trim().replace(" ", "");
            items = (List<SuggestionItem>) results.values;
            // Clearing first makes refreshViews start from child zero and build a view for every
            // new item.
            container.removeAllViews();

            // An empty result hides the container instead of leaving it blank.
            if(items.isEmpty()) container.setVisibility(View.GONE);
            else container.setVisibility(View.VISIBLE);
            refreshViews();
        }
    };

    /**
     * 判断联系人ID是否存在
     */
    private boolean isDuplicateContact(List<SuggestionItem> contactList, SearchResult contact){
        // Linear scan for each contact, so deduplication takes quadratic time in the number of
        // contacts; every element must be a ContactItem for the cast.
        for(SuggestionItem item: contactList){
            if(((ContactItem)item).contact.id == contact.id){
                return true;
            }
        }
        return false;
    }

    /**
     * Adds views for the items that are not yet shown in the container.
     * This method must run on the UI thread.
     */
    public void refreshViews() {
        // Starts at the current child count, so views already in the container are kept and only
        // later items get views; it assumes the children map one to one onto the first items, and
        // items must already be set by publishResults.
        for (int i = container.getChildCount(); i < items.size(); i++) {
            container.addView(items.get(i).createView(context, query));
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
