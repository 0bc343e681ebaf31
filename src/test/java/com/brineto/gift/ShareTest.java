/*
 * Tests sharing from an article and through ShareHelper's edit screen. shareDialog loads article
 * 1, waits until its content is visible and opens the share dialog, whose item 0 leads to the edit
 * screen and item 1 shares at once. The shared text is "我在礼物指南看到《title》：content", then AT_US, then
 * Consts.host + "/page/share/" + id. server.shares(id) counts completed shares, read before and
 * waited on after.
 */
package com.brineto.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brineto.gift.consts.Consts;
import com.brineto.gift.helper.ShareHelper;
import com.brineto.gift.ui.ArticleDetail;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends BrowseTestBase {

    /**
     * Mention appended after the text and before the link; the cut of long text happens before it.
     */
    private static final String AT_US = "（分享自 @礼物指南）";

    /** ArticleDetail of article 1 after its load, with the share dialog open. */
    private ArticleDetail shareDialog() throws Exception {
        Intent intent = new Intent().putExtra("id", 1L);
        final ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class, intent).setup().visible().get();
        // The share button needs the loaded article, so the content view is waited for first.
        waitFor(() -> detail.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.share).performClick();
        return detail;
    }

    @Test
    public void weiboEditsThenAuthorisesSendsAndCounts() throws Exception {
        ArticleDetail detail = shareDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final Activity edit = next(detail);
        EditText text = (EditText) edit.findViewById(R.id.text);
        String link = Consts.host + "/page/share/1";
        String expected = "我在礼物指南看到《送给爸妈的健康好礼》：关心父母的身体，从日常的小物件开始。" + AT_US + link;
        assertEquals(expected, text.getText().toString());
        // The counter shows the text's length out of 144.
        assertEquals(expected.length() + "/144", ((TextView) edit.findViewById(R.id.text_limit)).getText());
        // the link is the article's page on the server
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("送给爸妈的健康好礼"));
        }

        // Not authorised at first; the action tap authorises, sends, counts the share and closes
        // the screen.
        assertFalse(OauthHelper.isAuthenticated(edit, SHARE_MEDIA.SINA));
        int before = server.shares(1);
        assertTrue(tapAction(edit));
        waitFor(() -> server.shares(1) == before + 1);
        assertTrue(OauthHelper.isAuthenticated(edit, SHARE_MEDIA.SINA));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void otherPlatformsShareDirectlyAndCount() throws Exception {
        ArticleDetail detail = shareDialog();
        int before = server.shares(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> server.shares(1) == before + 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A direct share opens no edit screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void longTextIsCutBeforeMentionAndLinesAreCapped() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            content.append((char) ('a' + i % 26));
        }
        // Shares article 7 with a 100-letter body and no link of its own.
        ShareHelper.share(host, SHARE_MEDIA.SINA, 7, 0, "标题", content.toString(), "");
        Activity edit = next(host);
        EditText text = (EditText) edit.findViewById(R.id.text);
        String whole = "我在礼物指南看到《标题》：" + content;
        String link = Consts.host + "/page/share/7";
        // The prefix is 13 characters, so whole is 113; it is cut to its first 80 and followed by
        // an ellipsis, the mention and the link.
        assertEquals(whole.substring(0, 80) + "…" + AT_US + link, text.getText().toString());

        // twelve lines are cut back to eight, and the counter follows
        text.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
        assertEquals(8, text.getLineCount());
        assertEquals("1\n2\n3\n4\n5\n6\n7\n8", text.getText().toString());
        // Eight one-digit lines and seven newlines make 15 characters.
        assertEquals("15/144", ((TextView) edit.findViewById(R.id.text_limit)).getText());
    }

    @Test
    public void closingWithTextAsksFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.share(host, SHARE_MEDIA.SINA, 1, 0, "标题", "内容", "");
        Activity edit = next(host);
        // With text present the back arrow asks first and leaves the screen open until the
        // positive button.
        tapBackArrow(edit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertFalse(edit.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());

        // a cleared text closes at once
        ShareHelper.share(host, SHARE_MEDIA.SINA, 1, 0, "标题", "内容", "");
        Activity again = next(host);
        ((EditText) again.findViewById(R.id.text)).setText("");
        tapBackArrow(again);
        // With the text empty there is no question and the screen finishes at once.
        assertTrue(again.isFinishing());
    }
}
