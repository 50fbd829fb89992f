/*
 * Hosts the search card as a plugin fragment. onCreateView inflates the card, starts the local
 * search service, registers a finish receiver and hands the launch intent to handleIntent, which
 * opens the card with a query and a source tag. The card's text watcher runs only between onResume
 * and onPause. The package receiver reloads the installed app index, the finish receiver closes
 * this screen on a matching broadcast, and onDestroy unregisters both.
 */
package com.belmelia.plugin.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belmelia.plugin.search.lookup.AppIndex;
import com.belmelia.plugin.search.service.SearchLocalService;
import com.belmelia.plugin.search.config.SearchUrls;
import com.dalrivo.framework.plugin.PluginFragment;

import java.util.List;

public class SearchWidgetActivity extends PluginFragment {

    public static final String SEARCH_ACTION_NEW_ACTIVITY = "com.belmelia.plugin.search.action";
    public static final String EXTRA_GESTURE_SIGNATURE = "gesture_signature";
    private SearchFloatCard floatCard;
    private String gestureSignature;
    private FinishReceiver finishReceiver;
    private boolean hasFromExtra = false;

    /**
     * Reloads the installed app list when a package is added, removed or changed and the broadcast
     * names a package.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName)) {
                    AppIndex.loadInstalledApps(context);
                }
            }
        }
    };

    private void handleIntent(Activity activity, Intent intent) {
        // SearchUrls.currentQuery is static shared state, set from extra_from or reset to empty
        // when there are no extras; extra_clear_local_apps_cache drops the cached app list.
        if (intent.getExtras() != null) {
            SearchUrls.currentQuery = intent.getStringExtra("extra_from");
            if (intent.getBooleanExtra("extra_clear_local_apps_cache", false)) {
                AppIndex.setInstalledApps((List) null);
            }
        } else {
            SearchUrls.currentQuery = "";
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: URIs, so the filter needs this data scheme to match
        // them.
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);

        String query = intent.getStringExtra("query");
        String src = intent.getStringExtra("src");

        // With no explicit src, a voice launch gets the speech tag and every other launch gets the
        // icon tag.
        if (TextUtils.isEmpty(src)) {
            if (intent.getBooleanExtra("voice", false)) {
                src = "360_launcher_speak";
            } else {
                if (!TextUtils.isEmpty(SearchUrls.currentQuery)) {
                    src = "360_launcher_icon";
                } else {
                    src = "360_launcher_icon";
                }
            }
        }
        floatCard.open(query, src);

        // A voice launch also starts speech input in a fresh, cleared task and passes the
        // show-when-locked and turn-screen-on window flags as an extra.
        if (intent.getBooleanExtra("voice", false)) {
            Intent speechIntent = new Intent(activity, SpeechActivity.class);
            speechIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            speechIntent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            activity.startActivity(speechIntent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.action_search_activity_widget, null);
        Activity activity = this.getActivity();
        this.floatCard = (SearchFloatCard) rootView.findViewById(R.id.searchFloatCard);

        activity.startService(new Intent(activity, SearchLocalService.class));

        // Unregisters a receiver left over from an earlier view creation, so it is not registered
        // twice.
        if (finishReceiver != null) {
            activity.unregisterReceiver(finishReceiver);
        }
        finishReceiver = new FinishReceiver();
        Intent intent = activity.getIntent();
        // The launch signature identifies this instance to FinishReceiver.
        this.gestureSignature = intent.getStringExtra(EXTRA_GESTURE_SIGNATURE);
        this.getActivity().registerReceiver(finishReceiver, new IntentFilter(SEARCH_ACTION_NEW_ACTIVITY));

        handleIntent(activity, intent);

        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("extra_from"))) {
            hasFromExtra = false;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        this.getActivity().unregisterReceiver(this.packageReceiver);
        this.getActivity().unregisterReceiver(this.finishReceiver);
        super.onDestroy();
    }

    /**
     * The card's watcher timer is cancelled here and restarted in onResume, so it polls only while
     * the screen is resumed.
     */
    @Override
    public void onPause() {
        this.floatCard.cancelWatcher();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.floatCard.startWatcher();
        super.onResume();
    }

    /**
     * Saves the card's current query under "query".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("query", this.floatCard.getQuery());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes the host activity when a SEARCH_ACTION_NEW_ACTIVITY broadcast carries the same
     * signature this instance was launched with; a broadcast without a signature never matches.
     */
    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String signature = intent.getStringExtra(EXTRA_GESTURE_SIGNATURE);
            if (SEARCH_ACTION_NEW_ACTIVITY.equals(action) && signature != null && signature.equals(gestureSignature)) {
                getActivity().finish();
            }
        }
    }
}
