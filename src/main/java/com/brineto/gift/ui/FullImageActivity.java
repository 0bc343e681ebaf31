/*
 * Full-screen pager over the image URLs passed in the intent, with a "current/total" counter that
 * follows the selected page. When scrolling settles on a page other than the last page it settled
 * on, it calls reset on the pager's listener with the stored direction. The first settle on page 0
 * does not count as a page change.
 */
package com.brineto.gift.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.adapter.ImageViewAdapter;
import com.brineto.gift.widget.julyteaview.ScaleImageViewPager;
import com.nostra13.universalimageloader.utils.L;

/**
 * 单张图片查看Activity
 */
public class FullImageActivity extends AppCompatActivity {

    // 当前显示第几张图片的文本框
    public TextView mNumTextView;
    // 当前图片的页号
    private int curNum = 1;
    // 全部图片的数目
    String allNumStr = "";
    // 全部的图片链接
    String[] imgs;
    ScaleImageViewPager mImgViewPager;
    ImageViewAdapter mGiftImageViewAdapter;
    // 传给重置方法的翻页方向
    private int direction = 0;
    // 上一张图片的位置
    private int lastPosition = -1;
    // 是否需要重置
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        mImgViewPager = (ScaleImageViewPager) findViewById(R.id.full_img_pager);
        mImgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so page index 2 of 5 images shows "3/5".
                mNumTextView.setText((position + 1) + "/" + allNumStr);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Cleared on every scroll-state change, so reset runs only for the idle event that
                // detected a new page.
                isChanged = false;
                // 滚动停止后，若所在页与上一次不同则重置
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = mImgViewPager.getCurrentItem();
                    // 初次停在第一张时不算作翻页
                    if (position != lastPosition) {
                        // lastPosition starts at -1, so the first idle on page 0 only records the
                        // position. Moving from 0 to 1 later sets isChanged and triggers reset.
                        if (!(lastPosition == -1 && position == 0)) {
                            isChanged = true;
                        }
                    }
                    lastPosition = position;
                    if (isChanged) {
                        // 重置
                        mImgViewPager.mListener.reset(direction);
                    }
                }
            }
        });
        mNumTextView = (TextView) findViewById(R.id.cur_num);
        // 获取传过来的图片URI
        Intent intent = getIntent();
        if (intent != null) {
            // The extras "imgs" (URL array) and "curNum" (0-based start index) are read directly;
            // the total is the length of that array.
            imgs = intent.getExtras().getStringArray("imgs");
            curNum = intent.getExtras().getInt("curNum");
            allNumStr = String.valueOf(imgs.length);

            mGiftImageViewAdapter = new ImageViewAdapter(this, imgs);
            mImgViewPager.setAdapter(mGiftImageViewAdapter);
            mImgViewPager.setCurrentItem(curNum);
            L.e("curNum", "");
        }
        // Uses the same +1 as onPageSelected, so a start index of 0 with 4 images shows "1/4".
        mNumTextView.setText((curNum + 1) + "/" + allNumStr);
    }
}
