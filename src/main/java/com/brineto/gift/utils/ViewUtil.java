package com.brineto.gift.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ViewUtil {

    private static final long FADE_DURATION = 200;

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Makes the view visible, fading it in when animate is set; a null view is skipped. */
    public static void showView(View view, boolean animate) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(FADE_DURATION);
            view.startAnimation(fade);
        }
    }

    /** Makes the view gone, fading it out when animate is set; a null view is skipped. */
    public static void goneView(View view, boolean animate) {
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        if (animate) {
            final View target = view;
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    target.setVisibility(View.GONE);
                    target.setAlpha(1f);
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static TextView setTextView(View parent, int id, CharSequence text) {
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
        return textView.getText().toString().trim();
    }

    public static void setChildOnClickListener(View parent, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View child = parent.findViewById(id);
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
    }
}
