/*
 * Marks config factories whose data sources are Sentinel AbstractDataSource types, a narrower kind
 * of readable factory.
 */
package org.zenritec.sentinel.base.config.factory;

import com.alibaba.csp.sentinel.datasource.AbstractDataSource;

public interface SentinelAbsDataSourceConfigFactory<DS extends AbstractDataSource> extends SentinelReadableDataSourceConfigFactory<DS> {
}
