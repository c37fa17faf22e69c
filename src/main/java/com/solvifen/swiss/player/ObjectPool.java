/*
 * Reuses instances of one type. acquire hands out a queued instance in FIFO order, or asks the
 * factory for a new one when the queue is empty. release returns an instance to the queue, and
 * clear empties it.
 */
package com.solvifen.swiss.player;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

public class ObjectPool<T> {

    private static final String TAG = "ObjectPool";

    private Factory<T> factory;
    private Queue<T> pool;
    private String tag;

    public ObjectPool(@Nullable Factory<T> factory, @Nullable String tag) {
        this.pool = new ArrayDeque<>();
        this.factory = factory;
        // A null or empty tag falls back to "ObjectPool" for log output.
        this.tag = tag == null || tag.isEmpty() ? TAG : tag;
    }

    public T acquire() {
        if (pool.isEmpty()) {
            // The factory is consulted only when nothing is queued, and each new object is logged
            // by its class name.
            T object = factory.create();
            Log.d(tag, "new " + object.getClass().getSimpleName());
            return object;
        }
        return pool.poll();
    }

    public void clear() {
        pool.clear();
    }

    public void release(final T object) {
        // contains compares by equals over the whole queue, so releasing the same instance twice
        // keeps one copy.
        if (!pool.contains(object)) {
            pool.add(object);
        }
    }

    public interface Factory<V> {
        V create();
    }
}
