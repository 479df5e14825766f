/*
 * Narrows the base factory contract to Sentinel WritableDataSource implementations.
 */
package org.zenritec.sentinel.base.config.factory;

import com.alibaba.csp.sentinel.datasource.WritableDataSource;

public interface SentinelWritableDataSourceConfigFactory<DS extends WritableDataSource> extends SentinelDataSourceConfigFactory<DS> {
}
