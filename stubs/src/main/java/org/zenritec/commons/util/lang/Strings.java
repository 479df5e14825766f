/* Stand-in for the maker's library (org.zenritec.commons): text checks. */
package org.zenritec.commons.util.lang;

public abstract class Strings {

    public static boolean isEmpty(CharSequence value) {
        return null == value || value.length() == 0;
    }

    public static boolean blank(CharSequence value) {
        return null == value || value.toString().trim().isEmpty();
    }

    public static boolean notBlank(CharSequence value) {
        return !blank(value);
    }

    public static boolean isNotBlank(CharSequence value) {
        return !blank(value);
    }

    /**
     * The value trimmed, or the fallback where the value is blank.
     */
    public static String trimTo(String value, String fallback) {
        return blank(value) ? fallback : value.trim();
    }
}
