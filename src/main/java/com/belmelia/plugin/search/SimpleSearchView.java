/*
 * A search bar built from an edit field with clear, search, voice and progress controls; its
 * setters hand outside listeners to those inner views. init inflates and wires everything, and the
 * text watcher shows the voice button for an empty field and the clear and search buttons once
 * text is typed. setProgressVisible shows a bar while loading. When hiding the bar it can play a
 * slide animation on the text, and the animating flag keeps that slide from restarting while it
 * runs.
 */
package com.belmelia.plugin.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelia.plugin.search.utils.ViewUtil;

public class SimpleSearchView extends RelativeLayout {
    private Animation moveLeftAnimation;
    // 是否被进入动画
    private boolean animating = false;
    private ProgressBar progressBar;
    private EditText editText;
    private ImageView searchButton;
    private ImageView clearButton;
    private ImageView voiceButton;
    private ImageView typeButton;
    private CheckBox typeCheckBox;
    private OnClickListener closeListener;
    /**
     * Input type taken from the layout, restored by setEditable(true).
     */
    private int editInputType;

    public SimpleSearchView(Context context) {
        super(context);
        init(context);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.action_search_search_view, this);
        // In a layout editor preview the method stops after inflating, so the child fields stay
        // unset.
        if (isInEditMode()) {
            return;
        }

        editText = (EditText) findViewById(R.id.search_view_edit);
        editInputType = editText.getInputType();
        clearButton = (ImageView) findViewById(R.id.search_view_clean);
        searchButton = (ImageView) findViewById(R.id.search_view_btn);
        voiceButton = (ImageView) findViewById(R.id.search_view_voice);
        progressBar = (ProgressBar) findViewById(R.id.search_view_progressBar);
        moveLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.action_search_query_move_left);
        // The listener keeps animating true from the start of the slide to its end, and
        // setProgressVisible checks it.
        moveLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
                animating = true;
            }
        });

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.addTextChangedListener(new SearchTextWatcher());
        // The close listener runs before the text is emptied, so it still sees the old text;
        // afterwards the field is refocused and the keyboard is shown.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                editText.setText("");
                editText.requestFocusFromTouch();
                ViewUtil.showKeyboard(editText);
            }
        });
    }

    public void focusEdit() {
        editText.requestFocus();
    }

    /**
     * Showing the bar returns early with no animation; hiding it slides the text only when animate
     * is true and no slide is already running.
     */
    public void setProgressVisible(boolean visible, boolean animate) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        if ((!animating) && (animate)) {
            editText.startAnimation(moveLeftAnimation);
        }
        progressBar.setVisibility(View.GONE);
    }

    public Editable getEditable() {
        return editText.getText();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setButtonView(int visibility) {
        searchButton.setVisibility(visibility);
    }

    /**
     * TYPE_NULL stops keyboard editing, and true restores the saved type from the layout.
     */
    public void setEditable(boolean canEdit) {
        editText.setInputType(canEdit ? editInputType : InputType.TYPE_NULL);
    }

    /**
     * Only the edit field changes; the layout itself and its buttons keep their enabled state.
     */
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public void setOnCloseClickListener(OnClickListener click) {
        closeListener = click;
    }

    public void setOnEditFoucusChangeListener(OnFocusChangeListener focusChangeListener) {
        editText.setOnFocusChangeListener(focusChangeListener);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

    public void setOnEdittextTouchListener(OnTouchListener touchListener) {
        editText.setOnTouchListener(touchListener);
    }

    public void setOnSearchListener(OnClickListener listener) {
        searchButton.setOnClickListener(listener);
    }

    public void setOnVoiceClickListener(OnClickListener listener) {
        voiceButton.setOnClickListener(listener);
    }

    /**
     * Moves the cursor to the end of the new text; for "cat" the selection lands at 3.
     */
    public void setText(String text) {
        editText.setText(text);
        Editable localEditable = editText.getText();
        int position = localEditable.length();
        editText.setSelection(position);
    }

    public void setTypeButtonShow(boolean paramBoolean) {
        if (paramBoolean) {
            typeCheckBox.setVisibility(View.VISIBLE);
            typeButton.setVisibility(View.VISIBLE);
            return;
        }

        typeCheckBox.setVisibility(View.GONE);
        typeButton.setVisibility(View.GONE);
    }

    public class SearchTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable paramEditable) {

        }

        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1,
                                      int paramInt2, int paramInt3) {
        }

        /**
         * Any non-empty text, even spaces, hides voice and shows clear and search, and emptying
         * the field reverses this, so the watcher always leaves voice and search in opposite
         * states.
         */
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
                                  int paramInt2, int paramInt3) {
            int length = paramCharSequence.toString().length();
            if (length != 0) {
                voiceButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            } else {
                voiceButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            }
        }
    }
}
