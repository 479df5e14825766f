/* Stand-in for the maker's library (org.zenritec.commons): an slf4j Logger that delegates to slf4j. */
package org.zenritec.commons.logging;

import org.slf4j.Logger;
import org.slf4j.ext.LoggerWrapper;

public class SmartSlf4jLogger extends LoggerWrapper {

    SmartSlf4jLogger(Logger logger) {
        super(logger, SmartSlf4jLogger.class.getName());
    }
}
