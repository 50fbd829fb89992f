/*
 * View helpers for the soft keyboard, for highlighting a query inside a TextView, and for device
 * model checks that match a lowercased substring of the build product name, which is read once at
 * class load.
 */
package com.belmelia.plugin.search.utils;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ViewUtil {
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private final static String product = Build.PRODUCT.toLowerCase();

    public static boolean isMeizuMx2() {
        return product.contains("meizu_mx2");
    }

    public static boolean highlightMatch(TextView textView, String match, int color) {
        String text = textView.getText().toString();
        if (TextUtils.isEmpty(match) || TextUtils.isEmpty(text)) {
            return false;
        }
        SpannableString spannableString = new SpannableString(text);
        // Matching ignores case by uppercasing both strings and marks only the first hit: text
        // Hello with match LL gives idx 2 and a span over 2 to 4.
        int idx = text.toUpperCase().indexOf(match.toUpperCase());
        // The end check guards the original text, since uppercasing can change a string's length
        // and shift indexes.
        if (idx >= 0 && (match.length() + idx <= spannableString.length())) {
            spannableString.setSpan(new ForegroundColorSpan(color), idx, match.length() + idx,
                                       Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            return true;
        }
        return false;
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isMeizuMx3() {
        return product.contains("meizu_mx3");
    }

    public static void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden and hides it if it is shown, using the implicit-show
        // and hide-not-always flags.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
