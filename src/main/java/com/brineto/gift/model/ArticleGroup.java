package com.brineto.gift.model;

import com.brineto.gift.typeserializers.ArticleList;

/** The articles of one day; date is the start of that day in ms. */
public class ArticleGroup {
    public long date;
    public ArticleList articles;
}
