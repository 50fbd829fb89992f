/*
 * Shows a swipeable tutorial whose pages are built by reflection, with one indicator view per
 * page. onPageSelected keeps the pager position, the selected indicator and each page's
 * enter/leave callbacks in step. onResume replays it for currentPage so a restored activity
 * returns to the saved page. The activity registers itself with the GestureRecognizer in onCreate
 * and removes itself in onDestroy. Its class name also names the preferences store the download
 * receiver reads.
 */
package com.qihoo360.smartkey.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage1;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage2;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage3;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage4;
import com.qihoo360.smartkey.gui.tutorial.TutorialPageBase;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureListener;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.platform.GuideActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TutorialActivity extends GuideActivity implements 
	ViewPager.OnPageChangeListener, GestureListener {
	
	@Override
	public void onGestureDetected(Gesture gesture) { }

	@Override
	public void onGestureCleared(Gesture gesture) { }

	/**
	 * Each entry must be a TutorialPageBase subclass with a public constructor taking a Context,
	 * or the adapter skips it.
	 */
	private static final Class<?>[] PAGE_CLASSES = new Class<?>[] {
		TutorialPage1.class,
		TutorialPage2.class,
		TutorialPage3.class,
		TutorialPage4.class,
	};
	
	private int currentPage;
	
	private ViewPager pager;
	
	private ViewGroup indicatorContainer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_tutorial);
		super.setActionBarVisible(false);
		
		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		if (recognizer != null) {
			recognizer.pushListener(this);
		}
		
		pager = (ViewPager) findViewById(R.id.activity_tutorial_pager);
		// Both containers are emptied first because the adapter constructor inflates indicators
		// into indicatorContainer and finds each one by child index.
		pager.removeAllViews();
		indicatorContainer = (ViewGroup) findViewById(R.id.activity_tutorial_page_indicator);
		indicatorContainer.removeAllViews();
		pager.setOnPageChangeListener(this);
		// The adapter is created after indicatorContainer is assigned, since its constructor fills
		// that container.
		pager.setAdapter(new TutorialPageAdapter());
	}

	/**
	 * Ends the tutorial and goes on to the main screen.
	 */
	public void finishTutorial() {
		goToMain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		if (recognizer != null) {
			recognizer.removeListener(this);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffsetPixel) {
	}

	@Override
	public void onPageSelected(int pos) {
		// When called from onResume this moves the pager to the restored page; after a swipe the
		// pager is already there.
		pager.setCurrentItem(pos, true);
		currentPage = pos;

		int cnt = indicatorContainer.getChildCount();
		for (int idx = 0; idx < cnt; idx++) {
			View v = indicatorContainer.getChildAt(idx);
			// Exactly one indicator, the one at pos, is marked selected.
			v.setSelected(idx == pos);
		}
		
		TutorialPageAdapter adapter = (TutorialPageAdapter) pager.getAdapter();
		// Pages are counted from the adapter rather than the indicators, because a page whose
		// construction failed has an indicator but no entry in pageViews.
		int count = adapter.getCount();
		for (int index = 0; index < count; index++) {
			TutorialPageBase page = adapter.pageViews.get(index);
			if (index == pos) {
				page.onEnterPage();
			} else {
				page.onLeavePage();
			}
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs before onResume, so the restored index is the one onResume
		// selects; a missing key gives page 0.
		currentPage = savedInstanceState.getInt("selected-index", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		onPageSelected(currentPage);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onRestoreInstanceState reads.
		outState.putInt("selected-index", currentPage);
		super.onSaveInstanceState(outState);
	}

	private final class TutorialPageAdapter extends PagerAdapter {

		private final List<TutorialPageBase> pageViews = new ArrayList<TutorialPageBase>();
		
		@SuppressWarnings("unchecked")
		public TutorialPageAdapter() {
			
			for (int index = 0; index < PAGE_CLASSES.length; index++) {
				// Inflating with a root attaches the indicator and returns the container, so the
				// new view is fetched by index, which holds only if the container started empty.
				View.inflate(TutorialActivity.this, 
						R.layout.tutorial_page_indicator, indicatorContainer);
				View indicator = indicatorContainer.getChildAt(index);
				try {
					Constructor<TutorialPageBase> constructor = (Constructor<TutorialPageBase>)
							PAGE_CLASSES[index].getConstructor(Context.class);
					TutorialPageBase page = constructor.newInstance(TutorialActivity.this);
					pageViews.add(page);
					// Only indicators of successfully built pages get the indicator background.
					indicator.setBackgroundResource(R.drawable.tutorial_page_indicator);
				} catch (Exception e) {
					// A failed page is logged and left out of pageViews, so getCount shrinks by
					// one.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page stays in pageViews, so instantiateItem can add the same view back later.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TutorialPageBase pageView = pageViews.get(position);
			// Page views are reused across destroy and instantiate, and adding a view that already
			// has a parent would throw.
			if (pageView.getParent() == null) {
				container.addView(pageView);
			}
			
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so identity comparison is enough.
			return view == object;
		}

	}

}
