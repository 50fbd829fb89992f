/*
 * Shows a plain header row in the suggestion list with fixed text; it ignores the keyword and
 * handles no clicks.
 */
package com.belmelia.plugin.search.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belmelia.plugin.search.R;

public class TitleItem extends SuggestionItem {
    public String text;

    public TitleItem(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context, String keyword) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's root must be a TextView, because the inflated view is cast to one and
        // returned directly.
        TextView textView = (TextView) inflater.inflate(R.layout.action_search_sugesstion_list_title, null);
        textView.setText(text);

        return textView;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {

    }

}
