// Stand-in for the Sprinkles SQLite ORM library (se.emilsjolander.sprinkles), which no registry serves:
// turns a field value of type T into one column and back.
package se.emilsjolander.sprinkles.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

public interface TypeSerializer<T> {

    T unpack(Cursor cursor, String columnName);

    void pack(T object, ContentValues values, String columnName);

    SqlType getSqlType();
}
