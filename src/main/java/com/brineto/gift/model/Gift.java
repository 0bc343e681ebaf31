/*
 * A gift shown in an article, with its price, pay link and description blocks.
 */
package com.brineto.gift.model;

import java.util.List;

public class Gift {
    public long giftId;
    public String name;
    public String price;
    public String payLink;
    public List<Summary> summary;
}
