/*
 * An Application singleton whose onCreate stores the instance for App.get() and points Consts.host
 * at the server address from ServerUtil. It then starts Sprinkles with serializers for the four
 * list types that Dao stores, and starts the image loader. It also holds state that screens share
 * across threads: a handler registry guarded by its own lock, a concurrent queue of pending work,
 * and a copy-on-write list of activities.
 */
package com.brineto.gift.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.SparseArray;

import com.brineto.gift.consts.Consts;
import com.brineto.gift.typeserializers.ArticleList;
import com.brineto.gift.typeserializers.ArticleListSerializer;
import com.brineto.gift.typeserializers.ChildList;
import com.brineto.gift.typeserializers.ChildListSerializer;
import com.brineto.gift.typeserializers.SceneList;
import com.brineto.gift.typeserializers.SceneListSerializer;
import com.brineto.gift.typeserializers.SubcategoriesList;
import com.brineto.gift.typeserializers.SubcategoryListSerializer;
import com.brineto.gift.utils.ServerUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import se.emilsjolander.sprinkles.Sprinkles;

public class App extends Application {

    private static App sInstance;

    /** Open activities that are finished together when the app exits. */
    public List<Activity> activities = new CopyOnWriteArrayList<>();

    /** Handlers by key: 0 MainActivity, 1 ArticlesFragment, 2 ImageCrop, 3 Launcher. */
    private final SparseArray<Handler> handlers = new SparseArray<>();

    /** Work that MainActivity runs once the profile has loaded. */
    private final Queue<Runnable> runnableQueue = new ConcurrentLinkedQueue<>();

    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // App.get() returns null until this runs; for an Application, onCreate runs before any
        // activity starts.
        sInstance = this;
        // Replaces the initial value of Consts.host before any screen builds a request.
        Consts.host = ServerUtil.getServerAddress(this);

        // Serializers must be registered before Dao builds a table, because Dao asks Sprinkles for
        // them to decide which list fields become columns.
        Sprinkles sprinkles = Sprinkles.init(this);
        sprinkles.addTypeSerializer(ArticleList.class, new ArticleListSerializer());
        sprinkles.addTypeSerializer(ChildList.class, new ChildListSerializer());
        sprinkles.addTypeSerializer(SceneList.class, new SceneListSerializer());
        sprinkles.addTypeSerializer(SubcategoriesList.class, new SubcategoryListSerializer());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setHandler(Handler handler, int key) {
        // SparseArray is not thread-safe, so each access locks on it; a second setHandler for the
        // same key replaces the first handler.
        synchronized (handlers) {
            handlers.put(key, handler);
        }
    }

    public void removeHandler(int key) {
        synchronized (handlers) {
            handlers.remove(key);
        }
    }

    public Handler getHandler(int key) {
        synchronized (handlers) {
            return handlers.get(key);
        }
    }

    public Queue<Runnable> getRunnableQueue() {
        return runnableQueue;
    }

    /**
     * Queued work only waits here; it runs when a caller drains getRunnableQueue.
     */
    public void offerRunnable(Runnable runnable) {
        runnableQueue.offer(runnable);
    }
}
