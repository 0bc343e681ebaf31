/*
 * Small helpers for views that skip null views or missing children, plus ones that find a TextView
 * by id inside a parent to set or read it.
 */
package com.brineto.gift.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ViewUtil {

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view must be attached to a window for the
            // keyboard to close.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Makes the view visible; a null view is skipped. Every caller passes animate false. */
    public static void showView(View view, boolean animate) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Makes the view gone; a null view is skipped. Every caller passes animate false. */
    public static void goneView(View view, boolean animate) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static TextView setTextView(View parent, int id, CharSequence text) {
        // The id must name a TextView under parent: a missing view throws NullPointerException and
        // another view type throws ClassCastException.
        TextView textView = (TextView) parent.findViewById(id);
        textView.setText(text);
        return textView;
    }

    public static TextView setTextView(View parent, int id, int strRes) {
        TextView textView = (TextView) parent.findViewById(id);
        textView.setText(strRes);
        return textView;
    }

    public static String getTextViewText(View parent, int id) {
        TextView textView = (TextView) parent.findViewById(id);
        // Leading and trailing whitespace is trimmed, so a field holding only spaces reads as
        // empty.
        return textView.getText().toString().trim();
    }

    public static void setChildOnClickListener(View parent, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View child = parent.findViewById(id);
            // Ids not found under parent are skipped instead of failing.
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
    }
}
