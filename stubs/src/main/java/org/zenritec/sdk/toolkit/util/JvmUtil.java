/* Stand-in for the maker's library (org.zenritec.sdk.toolkit): JVM helpers. */
package org.zenritec.sdk.toolkit.util;

public abstract class JvmUtil {

    /**
     * The class whose main method is on the current thread's stack, else null.
     */
    public static Class<?> deduceApplicationMainClass() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = stack.length - 1; i >= 0; i--) {
            StackTraceElement element = stack[i];
            if ("main".equals(element.getMethodName())) {
                try {
                    return Class.forName(element.getClassName());
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
