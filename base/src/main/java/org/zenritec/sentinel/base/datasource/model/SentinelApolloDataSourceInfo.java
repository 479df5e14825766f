/*
 * Data source info of the Apollo kind with no settings of its own; the no-argument constructor
 * passes a null factory bean name.
 */
package org.zenritec.sentinel.base.datasource.model;

import org.zenritec.sentinel.base.datasource.DataSourceType;

public class SentinelApolloDataSourceInfo extends AbstractDataSourceInfo {

    public SentinelApolloDataSourceInfo() {
        this(DataSourceType.apollo, null);
    }

    /**
     * Lets a subclass supply its own data source type and factory bean name.
     */
    protected SentinelApolloDataSourceInfo(DataSourceType dataSourceType, String factoryBeanName) {
        super(dataSourceType, factoryBeanName);
    }
}
