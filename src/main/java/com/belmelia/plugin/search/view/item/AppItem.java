/*
 * Builds the suggestion row for an installed app, showing its icon, its title highlighted against
 * the keyword and a fixed description. Tapping the row or its side button first notifies the
 * registered listener and then tries to launch the app by package name. If the launch throws, a
 * "not found" toast appears and the entry is removed from the collection that AppIndex.getApps
 * returns.
 */
package com.belmelia.plugin.search.view.item;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.model.AppEntry;
import com.belmelia.plugin.search.config.ColorConfig;
import com.belmelia.plugin.search.lookup.AppIndex;
import com.belmelia.plugin.search.utils.ViewUtil;

public class AppItem extends SuggestionItem{
    /**
     * The entry shown by this row: its package name drives the launch, and this same object is the
     * one removed from AppIndex when the launch fails.
     */
    public AppEntry appInfo;

    public AppItem(AppEntry appEntry){
        appInfo = appEntry;
    }

    @Override
    public View createView(final Context context, String keyword) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.action_search_sugesstion_local_list_item, null);

        ImageView iv = (ImageView) view.findViewById(R.id.sugesstion_local_list_img);
        final Button plusIcon = (Button) view.findViewById(R.id.sugesstion_local_icon);
        TextView tvTitle = (TextView) view.findViewById(R.id.sugesstion_local_list_title);
        TextView tvDesc = (TextView) view.findViewById(R.id.sugesstion_local_list_desc);

        // The row and the button share one listener so that both taps behave the same. It is built
        // before either view is wired because both setOnClickListener calls need it.
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer listener runs before the launch attempt, so it is notified even when
                // the app turns out to be missing.
                if(clickListener != null){
                    clickListener.onClick(v);
                }

                // First try whether the app exists on current smart phone.
                try{
                    // getLaunchIntentForPackage returns null for a package that is not installed
                    // or has no launcher activity. startActivity then throws, and the catch below
                    // handles both cases.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                    context.startActivity(intent);
                }catch(Exception e){
                    Toast.makeText(context, R.string.msearch_widget_app_not_found, Toast.LENGTH_SHORT).show();
                    AppIndex.getApps(context).remove(appInfo);
                }
            }
        };

        iv.setImageDrawable(appInfo.icon);

        plusIcon.setOnClickListener(onClickListener);

        tvTitle.setText(appInfo.title);
        // Highlighting runs after setText because it restyles the text already in the view.
        ViewUtil.highlightMatch(tvTitle, keyword, ColorConfig.defaultTextColor);

        tvDesc.setText(R.string.msearch_widget_application);

        view.setOnClickListener(onClickListener);

        return view;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
