/* Stand-in for the maker's library (org.zenritec.sdk.toolkit): null defaults. */
package org.zenritec.sdk.toolkit.util;

public abstract class ObjectUtil {

    public static Object defaultIfNull(Object value, Object defaultValue) {
        return null != value ? value : defaultValue;
    }
}
