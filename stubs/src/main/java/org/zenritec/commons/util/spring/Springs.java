/* Stand-in for the maker's library (org.zenritec.commons): Spring context and environment helpers. */
package org.zenritec.commons.util.spring;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

public abstract class Springs {

    /**
     * True in Spring Cloud's bootstrap context, whose environment holds a "bootstrap" property
     * source.
     */
    public static boolean isSpringCloudContext(ConfigurableEnvironment environment) {
        return environment.getPropertySources().contains("bootstrap");
    }

    public static <T> Map<String, T> getBeansMap(ApplicationContext context, Class<T> type) {
        return context.getBeansOfType(type);
    }
}
