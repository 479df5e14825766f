/* Stand-in for the maker's library (org.zenritec.commons): hands out slf4j loggers. */
package org.zenritec.commons.logging;

import org.slf4j.LoggerFactory;

public abstract class SmartSlf4jLoggerFactory {

    public static SmartSlf4jLogger getLogger(Class<?> type) {
        return new SmartSlf4jLogger(LoggerFactory.getLogger(type));
    }
}
