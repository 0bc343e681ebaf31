package com.brineto.gift.model;

/**
 * One article of the feed, the result lists and the favourites. A row whose mengXi is
 * ArticleAdapter.MengXi.TIME_LINE is the timeline header of the day that starts at ct.
 */
public class Article {
    public long id;
    public long ct;
    /** 0 for an article, 1995 for a timeline header row. */
    public int mengXi;
    public String title;
    /** Cover image url. */
    public String image;
    public int type;
    public boolean isFav;
    public int favCount;

    public Article() {
    }

    public Article(int mengXi, long ct) {
        this.mengXi = mengXi;
        this.ct = ct;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Article)) {
            return false;
        }
        Article other = (Article) o;
        return id == other.id && ct == other.ct && mengXi == other.mengXi;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (ct ^ (ct >>> 32));
        return 31 * result + mengXi;
    }
}
