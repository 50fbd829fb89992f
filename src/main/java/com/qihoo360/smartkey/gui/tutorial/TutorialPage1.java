/*
 * Shows the first tutorial screen: the constructor chain inflates tutorial_page1 into this frame,
 * and the two id getters tell the base class which banner and description to animate on entry and
 * hide on leave.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.smartkey.R;

public class TutorialPage1 extends TutorialPageBase {

  public TutorialPage1(Context context) {
    this(context, null);
  }

  public TutorialPage1(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TutorialPage1(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The null root means the inflated layout is attached only by this explicit addView.
    addView(inflate(context, R.layout.tutorial_page1, null));
  }

  @Override
  public int getTutorialBannerId() {
    return R.id.tutorial_page_banner_1;
  }

  @Override
  public int getTutorialDescriptionId() {
    return R.id.tutorial_page_desc_1;
  }
}
