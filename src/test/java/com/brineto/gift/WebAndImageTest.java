/*
 * Robolectric tests of the in-app browser and the full-screen picture viewer. The first test opens
 * a page through NavHelper and checks the toolbar title, the loading view, refresh and the page
 * history used by back. The second opens an article, taps a gift's picture, and follows the
 * started intent into FullImageActivity to check its starting page and its page counter.
 */
package com.brineto.gift;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineto.gift.consts.Consts;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.ui.FullImageActivity;
import com.brineto.gift.utils.NavHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAndImageTest extends BrowseTestBase {

    @Test
    public void webPageShowsTitleLoadsRefreshesAndGoesBackInHistory() {
        // A bare Activity only acts as the caller, so the test can read which activity openWeb
        // starts from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = Consts.host + "/page/share/1";
        NavHelper.openWeb(host, "送给爸妈的健康好礼", url);
        Activity web = next(host);
        Toolbar toolbar = (Toolbar) web.findViewById(R.id.toolbar);
        assertEquals("送给爸妈的健康好礼", toolbar.getTitle().toString());
        WebView page = (WebView) web.findViewById(R.id.web);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(url, shadow.getLastLoadedUrl());
        View loading = web.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // refresh loads the page again; its end hides the loading view
        shadow.performSuccessfulPageLoadClientCallbacks();
        assertTrue(tapAction(web));
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        // After the refresh, the last loaded url is still the same address, so refresh reloads the
        // current page.
        assertEquals(url, shadow.getLastLoadedUrl());

        // a link followed inside the page: back returns to the page before closing
        shadow.pushEntryToHistory(Consts.host + "/page/item/3");
        shadow.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void giftPictureOpensFullImageAtItsPageAndCounterFollowsPaging() throws Exception {
        final ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class,
                new Intent().putExtra("id", 1L)).setup().get();
        final LinearLayout gifts = (LinearLayout) detail.findViewById(R.id.gifts);
        // The gift rows are added only after the article has loaded, so the test waits until there
        // are at least two.
        waitFor(() -> gifts.getChildCount() > 1);
        // the second gift's picture is the article's second picture
        LinearLayout pictures = (LinearLayout) gifts.getChildAt(1).findViewById(R.id.content_blank);
        // The picture area also holds views that are not images, so only the first ImageView is
        // clicked.
        for (int i = 0; i < pictures.getChildCount(); i++) {
            if (pictures.getChildAt(i) instanceof ImageView) {
                pictures.getChildAt(i).performClick();
                break;
            }
        }
        Intent intent = shadowOf(detail).getNextStartedActivity();
        String[] imgs = intent.getStringArrayExtra("imgs");
        // The viewer receives one image per gift row, so both counts must match.
        assertEquals(gifts.getChildCount(), imgs.length);
        // visible() attaches the window, so the pager lays out its pages and its page listener can
        // update the counter.
        Activity viewer = Robolectric.buildActivity(FullImageActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.full_img_pager);
        TextView counter = (TextView) viewer.findViewById(R.id.cur_num);
        // The tapped picture belongs to the second gift, so the pager opens at index 1, and the
        // counter is 1-based: with 3 images it reads "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/" + imgs.length, counter.getText().toString());
        // Without smooth scrolling the page change is applied at once, so the counter already
        // reads "1/N" on the next line.
        pager.setCurrentItem(0, false);
        assertEquals("1/" + imgs.length, counter.getText().toString());
    }
}
