package com.brineto.gift.model;

/** The user's profile. */
public class Author {
    public String nickName;
    public String avatar;
}
