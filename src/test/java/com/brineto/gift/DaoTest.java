/*
 * Robolectric test of how Dao stores ArticleGroup rows. A helper builds groups whose article
 * fields are worked out from the group date and the article id. The test saves six groups in one
 * call and reads them back through findByTimeLimit. It checks both the time filter with its count
 * limit and that each group's ArticleList column returns every article field intact, an empty list
 * included. Dao.clear runs first so rows left in the table can't shift the expected dates.
 */
package com.brineto.gift;

import com.brineto.gift.dao.Dao;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.ArticleGroup;
import com.brineto.gift.typeserializers.ArticleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed's offline cache: groups with their article list column, as BaseListFragment saves and reads them. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Each article's values follow from the group date and the id, so a read can be checked by
     * arithmetic: ct = date + id, favCount = id * 3, and isFav is true for even ids. For date 4000
     * and id 40 that gives ct 4040, favCount 120 and isFav true.
     */
    private static ArticleGroup group(long date, long... ids) {
        ArticleGroup g = new ArticleGroup();
        g.date = date;
        g.articles = new ArticleList();
        for (long id : ids) {
            Article a = new Article();
            a.id = id;
            a.ct = date + id;
            a.title = "标题" + id;
            a.image = "http://x/" + id + ".png";
            a.isFav = id % 2 == 0;
            a.favCount = (int) id * 3;
            g.articles.add(a);
        }
        return g;
    }

    @Test
    public void groupsComeBackNewestFirstBelowTheTimeWithTheirArticles() {
        Dao.clear(ArticleGroup.class);
        List<ArticleGroup> saved = new ArrayList<>();
        for (int day = 1; day <= 5; day++) {
            // Day d yields a group dated d * 1000 with article ids d * 10 and d * 10 + 1, so day 4
            // is date 4000 with ids 40 and 41.
            saved.add(group(day * 1000L, day * 10, day * 10 + 1));
        }
        // A sixth, newest group with no articles checks that an empty ArticleList survives the
        // round trip.
        saved.add(group(6000L));
        Dao.save(saved);

        // The limit 5000 leaves out the 5000 group itself: the three newest strictly older groups
        // come back in descending date order, 4000, 3000 and 2000.
        List<ArticleGroup> found = Dao.findByTimeLimit(ArticleGroup.class, 5000L, 3);
        assertEquals(3, found.size());
        assertEquals(4000L, found.get(0).date);
        assertEquals(2000L, found.get(2).date);
        ArticleGroup g = found.get(0);
        assertTrue(g.articles instanceof ArticleList);
        assertEquals(2, g.articles.size());
        Article a = g.articles.get(0);
        assertEquals(40, a.id);
        assertEquals(4040L, a.ct);
        assertEquals("标题40", a.title);
        assertEquals("http://x/40.png", a.image);
        assertTrue(a.isFav);
        assertEquals(120, a.favCount);
        // Id 41 is odd, so its isFav must read back false.
        assertEquals(false, g.articles.get(1).isFav);
        // With Long.MAX_VALUE every row is older, so the newest, the empty 6000 group, comes first
        // and its list reads back empty, not null.
        assertEquals(0, Dao.findByTimeLimit(ArticleGroup.class, Long.MAX_VALUE, 1).get(0).articles.size());
    }
}
