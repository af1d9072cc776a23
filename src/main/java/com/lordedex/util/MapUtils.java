/*
 * Returns a new map holding the input's entries, with iteration order sorted by ascending value.
 */
package com.lordedex.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtils {
    public static <K, V extends Comparable<V> > Map<K, V> sortByValue(Map<K, V> map)
    {
        Set<Map.Entry<K, V>> entrySet = map.entrySet();
        List<Map.Entry<K, V>> listOfEntries = new LinkedList<Map.Entry<K, V>>(entrySet);

        // Collections.sort is stable, so entries with equal values keep the input map's order. A
        // null value throws NullPointerException when compareTo is called on it.
        Collections.sort(listOfEntries, new ValueComparator());

        // LinkedHashMap keeps insertion order, which is the sorted order; for example, {a=3, b=1,
        // c=2} becomes {b=1, c=2, a=3}.
        Map<K, V> sortedByValue = new LinkedHashMap<K, V>();

        for (Map.Entry<K, V> entry : listOfEntries) {
            sortedByValue.put(entry.getKey(), entry.getValue());
        }

        return sortedByValue;
    }

    private static final class ValueComparator<K, V extends Comparable<V>> implements Comparator<Map.Entry<K, V>> {
        public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
            return e1.getValue().compareTo(e2.getValue());
        }
    }
}
