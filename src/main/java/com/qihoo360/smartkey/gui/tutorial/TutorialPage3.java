/*
 * Shows the third tutorial screen: tutorial_page3 is inflated into this frame, and the returned
 * banner and description ids select the views the base class fades in on entry and hides on leave.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.smartkey.R;

public class TutorialPage3 extends TutorialPageBase {

  public TutorialPage3(Context context) {
    this(context, null);
  }

  public TutorialPage3(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TutorialPage3(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The null root means the inflated layout is attached only by this explicit addView.
    addView(inflate(context, R.layout.tutorial_page3, null));
  }

  @Override
  public int getTutorialBannerId() {
    return R.id.tutorial_page_banner_3;
  }

  @Override
  public int getTutorialDescriptionId() {
    return R.id.tutorial_page_desc_3;
  }
}
