/*
 * Contract for adapting a Spring environment for a data source and for exposing that source's
 * option object.
 */
package org.zenritec.sentinel.base.datasource;

import javax.validation.constraints.NotNull;

import org.springframework.core.env.ConfigurableEnvironment;

public interface DataSourceAdaptor
{
    /**
     * AbstractDataSourceAdaptor reads "spring.application.name" from this environment.
     */
    void adapt(ConfigurableEnvironment environment);

    @NotNull
    DataSourceOption getDataSourceOption();
}
