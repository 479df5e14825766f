/* Stand-in for the maker's library (org.zenritec.sdk.toolkit): text checks. */
package org.zenritec.sdk.toolkit.util;

public abstract class StringUtil {

    public static boolean isBlank(String value) {
        return null == value || value.trim().isEmpty();
    }
}
