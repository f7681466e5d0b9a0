/*
 * Keeps stat lines in memory, grouped by type name, with at most 500 per type and the oldest
 * dropped first. Both methods synchronize on the class, so saves and reads from several threads
 * run one at a time.
 */
package cn.uc.gamesdk.lib.log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计记录的缓存, 按类型保存各条记录
 */
public class StatCache {

    private static final int MAX_SIZE = 500;
    /**
     * LinkedHashMap keeps types in the order they were first saved.
     */
    private static final Map<String, List<String>> cache = new LinkedHashMap<String, List<String>>();

    public static synchronized void save(String stat, String type) {
        List<String> list = cache.get(type);
        if (list == null) {
            list = new ArrayList<String>();
            cache.put(type, list);
        }
        // At the cap, removing index 0 drops the oldest line, so the size stays at 500.
        if (list.size() >= MAX_SIZE) {
            list.remove(0);
        }
        list.add(stat);
    }

    /**
     * 取出某类型已缓存的记录
     */
    public static synchronized List<String> get(String type) {
        List<String> list = cache.get(type);
        // Hands back a copy so callers can't change the cache; an unknown type gives a new empty
        // list, never null.
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
