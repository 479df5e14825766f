/* Stand-in for the maker's library (org.zenritec.sdk.toolkit): text trimming. */
package org.zenritec.sdk.toolkit.util.lang;

public abstract class StringUtil {

    public static String trimToNull(String value) {
        String trimmed = null == value ? null : value.trim();
        return null == trimmed || trimmed.isEmpty() ? null : trimmed;
    }
}
