/*
 * Turns a model class into a table by reflection each time the class is used. getDatabase issues
 * CREATE TABLE IF NOT EXISTS from the fields that columns() picks. pack maps an object's fields to
 * ContentValues for insert, and unpack builds an object through its no-argument constructor and
 * fills its fields back from a cursor. save writes a whole list in one transaction, and the
 * finders run query against the table named by the class's simple name. An existing table keeps
 * its original columns when a model later gains a field.
 */
package com.brineto.gift.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.Sprinkles;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * Local cache of the lists the server sends, in the Sprinkles database. Each model class has one
 * table named after it, with a column for each public instance field: longs are INTEGER, strings
 * TEXT, and the list fields go through the TypeSerializer registered with Sprinkles for their type
 * (App registers them). Fields of any other type are not stored.
 */
public class Dao {

    /** The column findByTimeLimit compares with (ArticleGroup.date). */
    private static final String TIME_COLUMN = "date";

    /** Rows older than time, newest first, at most limit of them. */
    public static <T> List<T> findByTimeLimit(Class<T> clazz, long time, int limit) {
        // Example: time 1000 and limit 20 return at most 20 rows with a date below 1000, newest
        // first. This only works for a class that has a stored field named date.
        return query(clazz, quote(TIME_COLUMN) + " < ?", new String[]{String.valueOf(time)},
                quote(TIME_COLUMN) + " DESC", String.valueOf(limit));
    }

    /** Every row, in the order they were saved. */
    public static <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, "rowid", null);
    }

    public static void clear(Class<?> clazz) {
        // Creates the table first if needed, so clearing a class that was never saved does not
        // fail. The rows go, but the table and its columns stay.
        getDatabase(clazz).delete(quote(clazz.getSimpleName()), null, null);
    }

    public static void save(List<?> list) {
        // Null or empty lists return without opening a transaction.
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = Sprinkles.getDatabase();
        db.beginTransaction();
        try {
            // Remembers the last class whose table was made, so a run of same-class items issues
            // CREATE TABLE once; a mixed list inserts each item into its own class's table.
            Class<?> made = null;
            for (Object item : list) {
                if (item == null) {
                    // Null entries are skipped, and the rest are still saved.
                    continue;
                }
                Class<?> clazz = item.getClass();
                if (clazz != made) {
                    getDatabase(clazz);
                    made = clazz;
                }
                db.insert(quote(clazz.getSimpleName()), null, pack(item));
            }
            // Reached only when the loop finishes. An exception, for example from pack, skips this
            // line, and endTransaction then rolls back every insert of the call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static <T> List<T> query(Class<T> clazz, String selection, String[] args, String orderBy,
                                     String limit) {
        List<T> result = new ArrayList<>();
        // Reads all columns of the class's table. Because the table is created first, reading a
        // class that was never saved gives an empty list rather than an error.
        Cursor cursor = getDatabase(clazz).query(quote(clazz.getSimpleName()), null, selection, args,
                null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(unpack(clazz, cursor));
            }
        } finally {
            // Closed in finally, so a failing unpack does not leak the cursor.
            cursor.close();
        }
        return result;
    }

    /** The database, with the table of clazz created if it is not there yet. */
    private static SQLiteDatabase getDatabase(Class<?> clazz) {
        SQLiteDatabase db = Sprinkles.getDatabase();
        // The statement is rebuilt from the fields on every call; IF NOT EXISTS makes repeat calls
        // do nothing once the table is there.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(clazz.getSimpleName())).append(" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            // Example: a public long date and a String title give the columns "date" INTEGER and
            // "title" TEXT.
            sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // getFields returns only public fields, including inherited ones.
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            // Static and transient fields are never columns, so marking a field transient keeps it
            // out of the table.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            // Fields whose type has neither a fixed mapping nor a registered serializer are
            // dropped here, so the table, pack and unpack all work on the same set of fields.
            if (sqlType(field.getType()) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        TypeSerializer<?> serializer = Sprinkles.getTypeSerializer(type);
        // The name of the serializer's SQL type constant becomes the column type.
        return serializer == null ? null : serializer.getSqlType().name();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ContentValues pack(Object item) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(item.getClass())) {
                String name = field.getName();
                Class<?> type = field.getType();
                Object value = field.get(item);
                if (value == null) {
                    // A null field stores SQL NULL; unpack then skips that column, and the new
                    // object keeps its default value.
                    values.putNull(name);
                } else if (type == long.class) {
                    values.put(name, (Long) value);
                } else if (type == String.class) {
                    values.put(name, (String) value);
                } else {
                    TypeSerializer serializer = Sprinkles.getTypeSerializer(type);
                    // The serializer writes its value under the field's name.
                    serializer.pack(value, values, name);
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so that, inside save, the transaction rolls back.
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T unpack(Class<T> clazz, Cursor cursor) {
        try {
            // Requires a no-argument constructor; setAccessible lets that constructor be private.
            // A class without one fails with the wrapped exception below.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            for (Field field : columns(clazz)) {
                String name = field.getName();
                int index = cursor.getColumnIndex(name);
                // A missing column, as in a table made before the field existed, or a NULL value
                // leaves the field at its constructor default.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == long.class) {
                    field.setLong(item, cursor.getLong(index));
                } else if (type == String.class) {
                    field.set(item, cursor.getString(index));
                } else {
                    // This is the serializer that sqlType found when columns() kept the field, so
                    // it is present for every field reaching this branch.
                    field.set(item, Sprinkles.getTypeSerializer(type).unpack(cursor, name));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + clazz.getName(), e);
        }
    }

    private static String quote(String name) {
        // Double quotes make SQLite read the name as an identifier, so a class or field named like
        // an SQL keyword still works.
        return '"' + name + '"';
    }
}
