/*
 * Shows a ten-row scale, scored 10 down to 1, from which the user picks one row and submits it
 * with the toolbar menu. Tapping a row makes checkItem show that row's check mark and hide the
 * others. send turns the row's child index back into a score, logs it and posts it through InfoApi
 * with this fragment as the listener. A successful reply closes the screen with RESULT_OK.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.InfoApi;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;

public class Nps extends BaseFragment {
    /**
     * checkedItem is the last tapped row; until a row is tapped it stays null, which send treats
     * as no choice made.
     */
    private View parent, checkedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.nps, container, false);
        LinearLayout ll = (LinearLayout) parent.findViewById(R.id.list);
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkItem(v);
            }
        };
        // i = 0 gives score 10 and i = 9 gives 1, so rows are added highest first, and only scores
        // 10 and 5 get an extra label after the number.
        for (int i = 0; i < 10; i++) {
            View item = inflater.inflate(R.layout.nps_item, ll, false);
            int score = 10 - i;
            String text = String.valueOf(score);
            if (score == 10) text += ResUtil.getString(R.string.nps_10);
            else if (score == 5) text += ResUtil.getString(R.string.nps_5);
            ViewUtil.setTextView(item, R.id.score, text);
            ll.addView(item);
            item.setOnClickListener(l);
        }
        return parent;
    }

    private void checkItem(View item) {
        checkedItem = item;
        LinearLayout ll = (LinearLayout) parent.findViewById(R.id.list);
        // Starts at child 1, so the list's first child is never treated as a score row; send
        // relies on the same offset.
        for (int i = 1; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            View check = v.findViewById(R.id.check);
            check.setVisibility(v == item ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void send() {
        if (checkedItem == null) ToastUtil.toast(getActivity(), R.string.no_nps);
        else {
            LinearLayout ll = (LinearLayout) parent.findViewById(R.id.list);
            // Undoes that offset: child 1 gives 11 - 1 = 10 and child 10 gives 1, matching the
            // order the rows were added in onCreateView.
            int score = 11 - ll.indexOfChild(checkedItem);
            showProgress(null, R.string.send);
            Analytics.onEvent(getActivity(), "send_NPS",
                    new StrPair("NPS", String.valueOf(score)));
            // This fragment is the listener, so its onRequestSucceed below closes the screen once
            // the server accepts the score.
            new InfoApi().nps(score, this);
        }
    }

    @Override
    public void onRequestSucceed(Request<BrinetoResponse> request,
                                 BrinetoResponse data) {
        super.onRequestSucceed(request, data);
        finish(Activity.RESULT_OK, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolBar(parent, ResUtil.getString(R.string.nps),
                R.drawable.back, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewUtil.hideKeyboard(v);
                        // Leaving by the back arrow finishes without a result, unlike a successful
                        // send.
                        finish();
                    }
                });
        // Required for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            // This is the submit item inflated in onCreateOptionsMenu; any other item falls
            // through to the base handling.
            case R.id.action_right:
                send();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }
}
