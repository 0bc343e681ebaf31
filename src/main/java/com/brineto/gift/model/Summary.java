package com.brineto.gift.model;

/** One block of a gift's description: type 0 a text paragraph, type 1 an image url. */
public class Summary {
    public int type;
    public String content;
}
