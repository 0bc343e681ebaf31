/*
 * Shows the About screen, with the app version and a toolbar whose back button hides the keyboard
 * and finishes the host activity. Tapping the version label enough times writes the Umeng channel
 * into the vendor label, and a scheduled task blanks it again after five seconds. In non-release
 * builds, tapping the company label enough times opens the BuyBuyBuy fragment through
 * ReusingActivityHelper. Both labels share one click counter, so taps on either one count toward
 * either trigger.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brineto.gift.R;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ThreadPoolUtil;
import com.brineto.gift.utils.ViewUtil;
import com.umeng.analytics.AnalyticsConfig;

import java.util.concurrent.TimeUnit;

public class AboutUs extends BaseFragment {

    private View           parent;
    /**
     * Shared by both tap targets and reset to 0 whenever one of them fires.
     */
    private int            clickCount = 0;
    private final static int CLICK_COUNT = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.aboutus, container, false);

        ViewUtil.setTextView(parent, R.id.tv_version, SystemUtil.getVersionName());
        ViewUtil.setChildOnClickListener(parent, new int[] { R.id.tv_version, R.id.company }, this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_version:
                // The count is checked before it is incremented, so the trigger fires on the
                // eighth tap: taps one to seven raise the count from 0 to 7, and the eighth tap
                // sees 7.
                if (clickCount == CLICK_COUNT) {
                    clickCount = 0;
                    showVendor();
                } else {
                    clickCount++;
                }
                break;
            case R.id.company:
                // In release builds, company taps do nothing and leave the counter unchanged.
                if (!SystemUtil.isRelease()) {
                    synchronized (this) {
                        if (clickCount == CLICK_COUNT) {
                            clickCount = 0;
                            startActivity(ReusingActivityHelper
                                    .builder(this)
                                    .setFragment(BuyBuyBuy.class, null)
                                    .build());
                        } else {
                            clickCount++;
                        }
                    }
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * 显示umeng渠道号
     */
    private void showVendor() {
        ViewUtil.setTextView(parent, R.id.vendor, "Vendor : " + AnalyticsConfig.getChannel(getActivity()));

        /**
         * 开启线程定时改变渠道号的显示状态
         */
        ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
            @Override
            public void run() {
                // Five seconds later the fragment may be detached, and getActivity() then returns
                // null, so the reset is skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Overwrites the label with a single full-width space, so the channel
                            // text disappears.
                            ViewUtil.setTextView(parent, R.id.vendor, "　");
                        }
                    });
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because buildToolBar installs the toolbar on the
        // host activity; it uses the parent view inflated in onCreateView.
        setToolBar(parent, ResUtil.getString(R.string.about_us), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                finish();
            }
        });
    }
}
