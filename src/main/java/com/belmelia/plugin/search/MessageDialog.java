/*
 * Builds a themed alert dialog from a layout resource, filling in a title, a message or custom
 * content, and up to two buttons from values gathered on a Builder. The Builder's setters resolve
 * string resources through the stored context and return the builder for chaining. create()
 * inflates the layout, hides the title bar or any button whose text is unset, and wires each shown
 * button to call its listener (if any) and then dismiss. show() runs create() and then shows the
 * result, so every show call builds a new dialog instance.
 */
package com.belmelia.plugin.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the settings until create() runs; dialog and dialogView are replaced on each create()
     * call, so click handlers from an earlier call keep referring to the dialog that was current
     * when they were built.
     */
    public static class Builder {
        private MessageDialog dialog;
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private View contentView;
        /**
         * messageGravity positions the content area inside the layout, while layoutGravity
         * positions the whole inflated view inside the dialog window.
         */
        private int messageGravity = Gravity.CENTER;
        private int layoutGravity = Gravity.CENTER;
        private View dialogView;

        public Builder(Context ctx) {
            this.context = ctx;
        }

        /**
         * Returns the inflated view rather than the dialog so callers can reach its child views;
         * nothing appears on screen until show() is called.
         */
        public View create() {
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new MessageDialog(this.context, R.style.QihooDialog);

            dialogView = mInflater.inflate(R.layout.action_search_dialog_alert, null);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = layoutGravity;
            dialog.addContentView(dialogView, contentParams);

            // A null or empty title hides the whole title bar, for example when setTitle() was
            // never called.
            if (TextUtils.isEmpty(title)) {
                dialogView.findViewById(R.id.title_bar).setVisibility(View.GONE);
            } else {
                ((TextView) dialogView.findViewById(R.id.textView_title)).setText(title);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            // Only a null text hides the button; an empty string still shows it with a blank
            // label.
            if (positiveText != null) {
                ((Button) dialogView.findViewById(R.id.button_ensure)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_ensure)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs before dismiss(), so it sees the dialog still
                            // showing, and the dialog closes whether or not a listener was given.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_ensure)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                dialogView.findViewById(R.id.button_ensure).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) dialogView.findViewById(R.id.button_cancel)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) dialogView.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                } else {
                    ((Button) dialogView.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                dialogView.findViewById(R.id.button_cancel).setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = messageGravity;
            // A message takes precedence; a custom contentView replaces the children of the
            // content container only when no message is set.
            if (message != null) {
                ((TextView) dialogView.findViewById(R.id.textView_message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.content)).addView(contentView, params);
            }
            // The messageGravity params go on the content container in every case, including when
            // neither a message nor a content view was supplied.
            dialogView.findViewById(R.id.content).setLayoutParams(params);
            dialog.setContentView(dialogView);
            return dialogView;
        }

        public Builder setMessage(int message) {
            // The resource id is resolved immediately through the stored context, so it must exist
            // when the setter is called.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) this.context.getText(title);
            return this;
        }

        /**
         * Each call inflates and attaches a fresh view before showing.
         */
        public void show() {
            create();
            this.dialog.show();
        }
    }
}
