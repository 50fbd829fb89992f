/*
 * Base type for suggestion rows: subclasses build a view for the current keyword and attach click
 * listeners.
 */
package com.belmelia.plugin.search.view.item;

import android.content.Context;
import android.view.View;

public abstract class SuggestionItem {
    protected View.OnClickListener clickListener;
    public abstract View createView(Context context, String keyword);

    public abstract void setClickListener(View.OnClickListener listener);
}
