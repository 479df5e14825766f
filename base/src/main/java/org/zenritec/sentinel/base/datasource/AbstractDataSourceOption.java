/*
 * Holds the data source type that every option subclass reports. The constructor rejects null, and
 * the final getter returns the stored value, so subclasses cannot override it.
 */
package org.zenritec.sentinel.base.datasource;

import java.util.Objects;

public abstract class AbstractDataSourceOption implements DataSourceOption
{
    private static final long  serialVersionUID = -1635014749451948788L;
    private final DataSourceType dataSourceType;

    protected AbstractDataSourceOption(DataSourceType dataSourceType) {
        this.dataSourceType = Objects.requireNonNull(dataSourceType, "dataSourceType");
    }

    @Override
    public final DataSourceType getDataSourceType() {
        return this.dataSourceType;
    }
}
