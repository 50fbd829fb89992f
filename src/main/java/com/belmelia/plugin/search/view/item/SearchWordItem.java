/*
 * Builds the row for one suggested search word, with a magnifier icon and the word highlighted
 * against the keyword. The side "add" icon copies the word into the search box and puts the cursor
 * at its end so the user can keep typing. Tapping the row itself only forwards to the listener set
 * through setClickListener, which this class keeps in its own field rather than the inherited one.
 */
package com.belmelia.plugin.search.view.item;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.SimpleSearchView;
import com.belmelia.plugin.search.config.ColorConfig;
import com.belmelia.plugin.search.utils.ViewUtil;

public class SearchWordItem extends SuggestionItem {
    public String word;
    /**
     * The search box that the add icon writes into; supplied by whoever builds the item.
     */
    private SimpleSearchView searchView;
    /**
     * The row listener. This class does not use the inherited clickListener field.
     */
    private OnClickListener clickListener2;

    public SearchWordItem(String word, SimpleSearchView searchBox) {
        this.word = word;
        this.searchView = searchBox;
    }

    @Override
    public View createView(Context context, String keyword) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.action_search_sugesstion_list_item, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.sugesstion_list_title);
        ImageView iconAdd = (ImageView) view.findViewById(R.id.sugesstion_add);
        ImageView iv = (ImageView) view.findViewById(R.id.sugesstion_list_img);

        iv.setImageResource(R.drawable.action_search_ic_magnify);

        tvTitle.setText(word);
        ViewUtil.highlightMatch(tvTitle, keyword, ColorConfig.defaultTextColor);
        iconAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText comes first because the selection has to fall within the new text.
                // edit.length() then puts the cursor after the last character.
                searchView.setText(word);
                Editable edit = searchView.getEditable();
                Selection.setSelection(edit, edit.length());
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener2 != null){
                    // Passes the row view captured above; this is the same view that was clicked.
                    clickListener2.onClick(view);
                }
            }
        });
        return view;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener2 = listener;
    }

}
