/*
 * Base for Spring factory beans that build Sentinel data sources, giving subclasses a Spring
 * Environment to read settings from.
 */
package org.zenritec.sentinel.base.datasource.factory;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.core.env.Environment;

public abstract class AbstractSentinelDataSourceFactoryBean<T> implements FactoryBean<T> {

    /**
     * Kept out of Jackson serialization, so the bean's JSON form has no environment field.
     */
    @JsonIgnore
    private Environment environment;

    protected AbstractSentinelDataSourceFactoryBean() {
        super();
    }

    public Environment getEnvironment() {
        return environment;
    }

    public AbstractSentinelDataSourceFactoryBean<T> setEnvironment(Environment environment) {
        this.environment = environment;
        return this;
    }

}
