/* Stand-in for the maker's library (org.zenritec.commons): argument checks. */
package org.zenritec.commons.util;

import org.zenritec.commons.util.lang.Strings;

public abstract class Asserts {

    public static String notBlank(String value, String format, Object... args) {
        if (Strings.blank(value)) {
            throw new IllegalArgumentException(String.format(format, args));
        }
        return value;
    }
}
