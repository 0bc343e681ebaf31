package com.brineto.gift;

import com.android.volley.Request;
import com.brineto.gift.netapi.ArticleApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's /article/list paging as ArticleApi asks for it: pages of dated groups and isEnd. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest extends ServerTestBase {

    private static JsonObject list(long ct, int page, int len) throws Exception {
        final AtomicReference<BrinetoResponse> answer = new AtomicReference<>();
        new ArticleApi().list(ct, page, len, new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                answer.set(data);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get().data.getAsJsonObject();
    }

    private static long lastCt(JsonArray groups) {
        JsonArray articles = groups.get(groups.size() - 1).getAsJsonObject().getAsJsonArray("articles");
        return articles.get(articles.size() - 1).getAsJsonObject().get("ct").getAsLong();
    }

    @Test
    public void pagesOfGroupsEndWithIsEnd() throws Exception {
        JsonObject first = list(-1, 0, 10);
        JsonArray groups = first.getAsJsonArray("data");
        assertEquals(10, groups.size());
        assertFalse(first.get("isEnd").getAsBoolean());
        long oldest = lastCt(groups);

        // load more: below the last row's ct, whatever the page
        JsonObject more = list(oldest, 1, 10);
        JsonArray rest = more.getAsJsonArray("data");
        assertEquals(4, rest.size());
        assertTrue(more.get("isEnd").getAsBoolean());
        assertTrue(rest.get(0).getAsJsonObject().get("date").getAsLong()
                < groups.get(9).getAsJsonObject().get("date").getAsLong());
        assertEquals(rest, list(-1, 1, 10).getAsJsonArray("data"));

        // a page that takes exactly the last group is the end
        assertTrue(list(-1, 0, 14).get("isEnd").getAsBoolean());
        assertFalse(list(-1, 0, 13).get("isEnd").getAsBoolean());
    }
}
