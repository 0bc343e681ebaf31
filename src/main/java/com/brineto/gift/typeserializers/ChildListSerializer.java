/*
 * Keeps a ChildList in one TEXT column as a JSON string. pack writes it through GsonHelper, and
 * unpack reads the same column and parses it back.
 */
package com.brineto.gift.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.brineto.gift.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

public class ChildListSerializer implements TypeSerializer<ChildList> {
    @Override
    public ChildList unpack(Cursor cursor, String columnName) {
        // TypeToken captures ChildList as a concrete type, so each element is parsed as a Child
        // and not as a generic map.
        return GsonHelper.fromJson(cursor.getString(cursor.getColumnIndex(columnName)),
                new TypeToken<ChildList>() {}.getType());
    }

    @Override
    public void pack(ChildList list, ContentValues values, String columnName) {
        values.put(columnName, GsonHelper.toJson(list));
    }

    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }
}
