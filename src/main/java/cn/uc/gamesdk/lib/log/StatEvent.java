/*
 * A numbered stat event whose id, count and value are fixed at construction, plus string
 * parameters added later. It renders as one backtick-joined line in insertion order.
 */
package cn.uc.gamesdk.lib.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条带编号的统计事件
 */
public class StatEvent {

    private final int id;
    private final int count;
    private final int value;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public StatEvent(int id, int count) {
        // Value defaults to 0.
        this(id, count, 0);
    }

    public StatEvent(int id, int count, int value) {
        this.id = id;
        this.count = count;
        this.value = value;
    }

    public void addParam(String key, String value) {
        // Reusing a key replaces its value but keeps its first position.
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // E.g. id 5, count 1, no value and param a=b renders as "5`1`0`a=b".
        sb.append(id).append('`').append(count).append('`').append(value);
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append('`').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
