/* Stand-in for the maker's library (org.zenritec.commons): collection helpers. */
package org.zenritec.commons.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public abstract class Colls {

    public static <K, V> Map<K, V> treeMap(Comparator<? super K> comparator) {
        return new TreeMap<>(comparator);
    }

    public static boolean emptyColl(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean notEmptyMap(Map<?, ?> map) {
        return null != map && !map.isEmpty();
    }
}
