/*
 * Converts a SubcategoriesList to and from one TEXT column holding JSON. pack stores the
 * GsonHelper string under the column name; unpack finds that column in the cursor and parses the
 * text back.
 */
package com.brineto.gift.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.brineto.gift.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

public class SubcategoryListSerializer implements TypeSerializer<SubcategoriesList> {
    @Override
    public SubcategoriesList unpack(Cursor cursor, String columnName) {
        // The TypeToken keeps the SubcategoriesList type, so elements are rebuilt as
        // Category.Subcategories objects.
        return GsonHelper.fromJson(cursor.getString(cursor.getColumnIndex(columnName)),
                new TypeToken<SubcategoriesList>() {}.getType());
    }

    @Override
    public void pack(SubcategoriesList object, ContentValues values, String columnName) {
        values.put(columnName, GsonHelper.toJson(object));
    }

    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }
}
