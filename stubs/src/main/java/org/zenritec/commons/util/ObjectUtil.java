/* Stand-in for the maker's library (org.zenritec.commons): null and emptiness checks. */
package org.zenritec.commons.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public abstract class ObjectUtil {

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return null != value ? value : defaultValue;
    }

    /**
     * False for null, an empty text, collection, map or array, and for an object equal to a new
     * instance of its own class.
     */
    public static boolean notEmptyObject(Object value) {
        if (null == value) {
            return false;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) > 0;
        }
        try {
            return !Objects.equals(value, value.getClass().getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }
}
