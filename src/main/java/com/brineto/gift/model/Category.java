/*
 * A gift category as Gson fills it, with its subcategories, each an id and name, in sCategory.
 */
package com.brineto.gift.model;

import com.brineto.gift.typeserializers.SubcategoriesList;

public class Category {
    public long categoryId;
    public String name;
    public String image;
    public SubcategoriesList sCategory;

    public static class Subcategories {
        public long categoryId;
        public String categoryName;
    }
}
