/* Stand-in for the maker's library (org.zenritec.commons): class presence, through Spring. */
package org.zenritec.commons.util;

import org.springframework.util.ClassUtils;

public abstract class Classes {

    public static boolean isPresent(String className) {
        return ClassUtils.isPresent(className, null);
    }
}
