/*
 * Stacks a list of suggestion items into one vertical container, separated by 1-pixel dividers,
 * rendering the first 40 at once and the rest in later batches. A Timer fires 600 ms after
 * createView and then every second. On each tick, if items remain, it posts a batch to the UI
 * thread that adds the next 40 and advances renderedCount; once all are rendered, it cancels
 * itself. The context given to createView must be an Activity, since batches are posted through
 * runOnUiThread.
 */
package com.belmelia.plugin.search.view.item;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belmelia.plugin.search.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BatchedSuggestionList extends SuggestionItem {

    public List<SuggestionItem> items = new ArrayList<SuggestionItem>();

    /**
     * Count of items already turned into views. It starts at the size of the first, synchronous
     * batch and is advanced by 40 only inside the UI-thread runnable.
     */
    private int renderedCount = 40;
    private Context context;
    private Timer timer;
    private String keyword;
    /**
     * A container without a parent means the list was detached, which makes a running batch cancel
     * the timer.
     */
    private LinearLayout container; // also used to check whether the list view has been removed.

    public BatchedSuggestionList(List<SuggestionItem> data){
        items.addAll(data);
    }

    @Override
    public View createView(final Context context, String keyword) {
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (LinearLayout) inflater.inflate(R.layout.action_search_sugeestion_list_container, null);

        this.context = context;
        this.keyword = keyword;

        // Example with 100 items: this loop adds items 0-39, the first tick adds 40-79 and the
        // second adds 80-99. The third tick finds renderedCount (120) not below 100 and cancels
        // the timer.
        for(int i=0; i<items.size() && i<renderedCount; i++){
            // A divider goes before every item except the first, so n items produce n-1 dividers.
            if(i != 0){
                View divider = new View(context);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(lp);
                divider.setBackgroundResource(R.drawable.action_search_divider);
                container.addView(divider);
            }
            View view = items.get(i).createView(context, keyword);
            container.addView(view);
        }

        // Render the remaining items in batches of 40 on the UI thread
        timer = new Timer();
        // Delay is 600 ms and period is 1000 ms. Every call to createView creates a fresh Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(renderedCount < items.size()){
                    ((Activity) BatchedSuggestionList.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // renderedCount is only advanced after this loop, so the bound
                            // renderedCount + 40 stays fixed and each batch holds at most 40
                            // items.
                            for(int i=renderedCount; i<items.size()
                                    && i<renderedCount + 40; i++){
                                if(container.getParent() == null){
                                    timer.cancel();
                                }
                                if(i != 0){
                                    View divider = new View(BatchedSuggestionList.this.context);
                                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                    divider.setLayoutParams(lp);
                                    divider.setBackgroundResource(R.drawable.action_search_divider);
                                    container.addView(divider);
                                }
                                View view = items.get(i).createView(BatchedSuggestionList.this.context,
                                        BatchedSuggestionList.this.keyword);
                                container.addView(view);
                            }
                            // Advanced by a full 40 even when fewer items remained; on the next
                            // tick, the comparison against items.size() still ends the timer.
                            renderedCount = renderedCount + 40;
                        }
                    });
                }else{
                    timer.cancel();
                }
            }
        }, 600, 1000);

        return container;
    }

    /**
     * Left empty, so a listener given to the list is not passed on to its items.
     */
    @Override
    public void setClickListener(View.OnClickListener listener) {
    }

}
