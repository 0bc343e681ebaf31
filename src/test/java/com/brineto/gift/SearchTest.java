/*
 * Tests the search screen. openSearch opens a Search screen and keeps it and its EditText in
 * fields, so each test calls it first. btn_cancel does two jobs, decided by its label: it reads
 * "搜索" and searches while there is text, and reads "取消" and closes once the text is empty.
 */
package com.brineto.gift;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brineto.gift.fragment.Search;
import com.brineto.gift.ui.ArticleDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BrowseTestBase {

    private Activity search;
    private EditText edit;

    private void openSearch() {
        search = open(screen(Search.class, null));
        edit = (EditText) search.findViewById(R.id.edit_text);
    }

    private void enter() {
        // Down and up together make one press; the single-toast check below relies on this pair
        // triggering one search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void keywordSearchedByButtonOpensArticleAndCancelCloses() throws Exception {
        openSearch();
        edit.setText("香水");
        TextView button = (TextView) search.findViewById(R.id.btn_cancel);
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        ListView list = (ListView) search.findViewById(R.id.list_view);
        List<Long> ids = articles(list);
        // Passing the ids as the message makes a failure show the whole result list.
        assertTrue(ids.toString(), ids.contains(11L)); // 她的梳妆台缺一瓶好香水
        int row = ids.indexOf(11L);
        // Clicks the row where article 11 sits rather than assuming it is first.
        list.performItemClick(list.getChildAt(row), row, row);
        android.content.Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(11L, detail.getLongExtra("id", 0));

        edit.setText("");
        // Clearing the text switches the label back, so the same click now closes the screen.
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void enterRefusesEmptyKeywordAndShowsSearchEmpty() throws Exception {
        openSearch();
        enter();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        // one press, one search
        assertEquals(1, ShadowToast.shownToastCount());
        // "zzz" matches nothing in the seed, so the search ends on the empty view.
        edit.setText("zzz");
        enter();
        final View empty = search.findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertShows(search.findViewById(android.R.id.content), R.drawable.search_empty);
    }
}
