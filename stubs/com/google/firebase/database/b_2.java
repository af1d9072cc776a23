// Stand-in for Firebase Realtime Database: DataSnapshot, the value at one path as it was read.
// a() = getValue (Map, List, String, Long, Double, Boolean or null), a(Class) = getValue(Class),
// d() = getChildren.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b_2 {
    private final String key;
    private final Object value;

    b_2(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object a() {
        return value;
    }

    public <T> T a(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        // Converts with Gson, by field names, whereas the real client maps values through its own
        // class mapper, using getters, setters and public fields.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(value), type);
    }

    /** The children in the order the server keeps them; a leaf has none. */
    public Iterable<b_2> d() {
        List<b_2> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new b_2(String.valueOf(entry.getKey()), entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                children.add(new b_2(String.valueOf(i), list.get(i)));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
