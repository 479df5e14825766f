/* Stand-in for the maker's library (org.zenritec.commons): a throwable's stack trace as text. */
package org.zenritec.commons.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Exceptions {

    public static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
