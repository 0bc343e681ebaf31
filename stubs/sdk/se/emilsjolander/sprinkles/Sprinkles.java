// Stand-in for the Sprinkles SQLite ORM library (se.emilsjolander.sprinkles), which no registry serves:
// holds the app's SQLite database and the registry of TypeSerializers for field types that are
// not plain numbers or strings.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

public final class Sprinkles {

    private static final String DB_NAME = "sprinkles.db";

    private static Sprinkles sInstance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, TypeSerializer<?>> serializers = new HashMap<>();

    private Sprinkles(Context context) {
        this.context = context;
        // Tables are created by their users with CREATE TABLE IF NOT EXISTS.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens the database of this application; a new application (a new app start) gets its own. */
    public static synchronized Sprinkles init(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            if (sInstance != null) {
                sInstance.helper.close();
            }
            sInstance = new Sprinkles(app);
        }
        return sInstance;
    }

    public <T> void addTypeSerializer(Class<T> type, TypeSerializer<T> serializer) {
        serializers.put(type, serializer);
    }

    /** The serializer registered for exactly this type, or null. */
    @SuppressWarnings("unchecked")
    public static <T> TypeSerializer<T> getTypeSerializer(Class<T> type) {
        return (TypeSerializer<T>) getInstance().serializers.get(type);
    }

    public static SQLiteDatabase getDatabase() {
        return getInstance().helper.getWritableDatabase();
    }

    private static synchronized Sprinkles getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Sprinkles.init(Context) has not been called");
        }
        return sInstance;
    }
}
