// Stand-in for com.kk.taurus.playerbase.receiver.GroupValue (playerbase, not served by the registry): values shared by the
// receivers of one group.
package com.kk.taurus.playerbase.receiver;

import java.util.HashMap;
import java.util.Map;

public class GroupValue {
    private final Map<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putObject(String key, Object value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
