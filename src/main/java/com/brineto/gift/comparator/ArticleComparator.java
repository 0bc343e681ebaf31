/*
 * Orders Article objects by their ct value, largest first, for use wherever a Comparator is
 * accepted.
 */
package com.brineto.gift.comparator;

import com.brineto.gift.model.Article;

import java.util.Comparator;

public class ArticleComparator implements Comparator<Article> {
    /**
     * Arguments go to Long.compare swapped, so ct 5 sorts before ct 3.
     */
    @Override
    public int compare(Article article1, Article article2) {
        //逆序
        return Long.compare(article2.ct, article1.ct);
    }
}
