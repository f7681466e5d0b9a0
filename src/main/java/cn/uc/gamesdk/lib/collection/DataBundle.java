/*
 * Pooled map with int keys. Recycled instances are chained through next into a singly linked free
 * list that holds at most eight, guarded by one shared lock. obtain takes the head of that list,
 * or creates a new bundle when the list is empty.
 */
package cn.uc.gamesdk.lib.collection;

import android.util.SparseArray;

/**
 * 以 int 为键的事件数据，用 obtain() 取、用完 recycle() 放回池中。
 */
public class DataBundle {
    private static final int MAX_POOL = 8;
    private static final Object poolLock = new Object();
    private static DataBundle pool;
    private static int poolSize;

    private final SparseArray<Object> values = new SparseArray<Object>();
    private DataBundle next;

    private DataBundle() {
    }

    public static DataBundle obtain() {
        synchronized (poolLock) {
            if (pool != null) {
                DataBundle b = pool;
                pool = b.next;
                b.next = null;
                poolSize--;
                return b;
            }
        }
        return new DataBundle();
    }

    public void put(int key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public Object get(int key, Object defaultValue) {
        return values.get(key, defaultValue);
    }

    public void recycle() {
        // Values are cleared before the bundle is pooled, so a reused bundle starts empty. The
        // caller must stop using the bundle after this call, because a later obtain may hand it
        // out again. Once eight bundles are pooled, any further recycled bundle is simply left to
        // garbage collection.
        values.clear();
        synchronized (poolLock) {
            if (poolSize < MAX_POOL) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }
}
