package com.brineto.gift.model;

/** A key and value of an analytics event. */
public class StrPair {
    public final String key;
    public final String value;

    public StrPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
