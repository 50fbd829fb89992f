/*
 * Common base for the tutorial pages: a FrameLayout whose subclasses supply the ids of a banner
 * and a description child. Callers invoke onEnterPage to reveal both views with staggered
 * animations and onLeavePage to hide them, so each pair of calls replays the entrance whenever a
 * page is shown.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public abstract class TutorialPageBase extends FrameLayout {
  public TutorialPageBase(Context context) {
    this(context, null);
  }

  public TutorialPageBase(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TutorialPageBase(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Must name a view inside this page's inflated layout; both methods below look it up with
   * findViewById.
   */
  public abstract int getTutorialBannerId();

  public abstract int getTutorialDescriptionId();

  public void onEnterPage() {
    {
      // Prepare banner.
      final View banner = findViewById(getTutorialBannerId());
      final AnimationSet set = new AnimationSet(getContext(), null);
      AlphaAnimation aa = new AlphaAnimation(0, 1);
      // Scales from 80% to full size around the view's centre while fading in; with a 100 ms
      // offset and a 400 ms duration, the banner is finished at 500 ms.
      ScaleAnimation sa = new ScaleAnimation(.8f, 1f, .8f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      set.addAnimation(aa);
      set.addAnimation(sa);
      set.setAnimationListener(new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Visibility is restored at the start because onLeavePage leaves the view INVISIBLE.
          banner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
      });
      set.setDuration(400);
      set.setStartOffset(100);

      banner.startAnimation(set);
    }

    // Prepare description.
    final View description = findViewById(getTutorialDescriptionId());
    final AnimationSet set = new AnimationSet(getContext(), null);
    AlphaAnimation aa = new AlphaAnimation(0, 1);
    // Starts the description 20% of its own height lower and slides it up while fading in; it runs
    // from 300 ms to 600 ms, so it follows the banner.
    TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .2f,
        Animation.RELATIVE_TO_SELF, 0);
    set.addAnimation(aa);
    set.addAnimation(ta);

    set.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        description.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });
    set.setDuration(300);
    set.setStartOffset(300);

    description.startAnimation(set);
  }

  /**
   * Hides both views so the next onEnterPage can reveal them again; if either id is missing from
   * the layout, findViewById returns null and this call throws.
   */
  public void onLeavePage() {
    findViewById(getTutorialBannerId()).setVisibility(View.INVISIBLE);
    findViewById(getTutorialDescriptionId()).setVisibility(View.INVISIBLE);
  }
}
