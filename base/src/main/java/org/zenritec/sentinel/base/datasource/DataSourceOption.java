/*
 * Contract for serializable data source settings, each of which reports a non-null data source
 * type.
 */
package org.zenritec.sentinel.base.datasource;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

public interface DataSourceOption extends Serializable
{
    @NotNull
    DataSourceType getDataSourceType();
}
