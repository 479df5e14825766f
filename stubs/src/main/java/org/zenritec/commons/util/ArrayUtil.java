/* Stand-in for the maker's library (org.zenritec.commons): array checks. */
package org.zenritec.commons.util;

public abstract class ArrayUtil {

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static boolean notEmptyArray(byte[] array) {
        return null != array && array.length > 0;
    }

    public static boolean notEmptyArray(Object[] array) {
        return null != array && array.length > 0;
    }
}
