/*
 * A non-generic ArrayList of Category.Subcategories, the type SubcategoryListSerializer converts.
 */
package com.brineto.gift.typeserializers;

import com.brineto.gift.model.Category;

import java.util.ArrayList;

public class SubcategoriesList extends ArrayList<Category.Subcategories> {
}
