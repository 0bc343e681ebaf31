/*
 * Tests ArticleAdapter by handing it ArticleGroups built here and reading back the rows it makes.
 * Each dated group becomes a header row followed by its articles; a header row is an Article whose
 * mengXi is TIME_LINE and whose ct is the group's date. The tests also check that groups repeated
 * by a later page are dropped, that getStartCt follows the last article, and how setFavCount
 * treats counts and ids.
 */
package com.brineto.gift;

import android.widget.ListView;
import android.widget.TextView;

import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.ArticleGroup;
import com.brineto.gift.typeserializers.ArticleList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feed's rows: a timeline header before each dated group, repeats dropped, favourite counts. */
@RunWith(RobolectricTestRunner.class)
public class ArticleAdapterTest {

    private ArticleAdapter adapter;
    private ListView list;

    @Before
    public void setUp() {
        adapter = new ArticleAdapter(RuntimeEnvironment.getApplication());
        list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
    }

    /**
     * Every test article starts with favCount 5 and isFav unset.
     */
    private static Article article(long id, long ct) {
        Article a = new Article();
        a.id = id;
        a.ct = ct;
        a.title = "t" + id;
        a.favCount = 5;
        return a;
    }

    private static ArticleGroup group(long date, Article... articles) {
        ArticleGroup g = new ArticleGroup();
        g.date = date;
        g.articles = new ArticleList();
        g.articles.addAll(Arrays.asList(articles));
        return g;
    }

    private Article row(int i) {
        return (Article) adapter.getItem(i);
    }

    @Test
    public void eachDatedGroupGetsAHeaderAndUndatedGroupsAreSkipped() {
        long today = Calendar.getInstance().getTimeInMillis();
        adapter.updateArticleGroups(Arrays.asList(group(today, article(1, today), article(2, today - 1)),
                group(0, article(9, 5)), group(today - 86400000L, article(3, today - 86400000L))));
        // 5 rows: today gives a header and 2 articles, the group dated 0 is dropped together with
        // article 9, and the day before today gives a header and 1 article.
        assertEquals(5, adapter.getCount());
        assertEquals(ArticleAdapter.MengXi.TIME_LINE, row(0).mengXi);
        assertEquals(today, row(0).ct);
        assertEquals(1, row(1).id);
        assertEquals(2, row(2).id);
        assertEquals(ArticleAdapter.MengXi.TIME_LINE, row(3).mengXi);
        assertEquals(3, row(4).id);
        // The header for the group one day before today shows a relative day label, not a date.
        assertEquals("昨天", ((TextView) adapter.getView(3, null, list).findViewById(R.id.content)).getText().toString());
        assertEquals("t3", ((TextView) adapter.getView(4, null, list).findViewById(R.id.article_title)).getText().toString());
        // the next page is asked for below the last row
        assertEquals(today - 86400000L, adapter.getStartCt());
    }

    @Test
    public void aPageThatRepeatsRowsAddsOnlyTheNewOnes() {
        adapter.updateArticleGroups(new ArrayList<>(Arrays.asList(group(1000, article(1, 1500), article(2, 1200)))));
        // the offline cache hands back the group of the last row again
        adapter.addArticleGroups(Arrays.asList(group(1000, article(1, 1500), article(2, 1200)),
                group(500, article(3, 700))), list);
        // The first page gives 3 rows; the repeated group adds none, and the new group adds a
        // header and 1 article, making 5.
        assertEquals(5, adapter.getCount());
        assertEquals(2, row(2).id);
        assertEquals(ArticleAdapter.MengXi.TIME_LINE, row(3).mengXi);
        assertEquals(500, row(3).ct);
        // The start point follows the last article's ct (700), not its group's date (500).
        assertEquals(700, adapter.getStartCt());
    }

    @Test
    public void detailResultWithoutCountOrForAGoneRowChangesNothing() {
        adapter.updateArticleGroups(Arrays.asList(group(1000, article(1, 1500))));
        // A count of -1 and an id (7) that is not in the list both leave the rows as they were;
        // the article is row 1 because row 0 is its header.
        adapter.setFavCount(1, -1, true);
        adapter.setFavCount(7, 9, true);
        assertFalse(row(1).isFav);
        adapter.setFavCount(1, 42, true);
        assertEquals(42, row(1).favCount);
        assertTrue(row(1).isFav);
    }
}
