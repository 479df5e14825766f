/*
 * Narrows the base factory contract to Sentinel ReadableDataSource implementations.
 */
package org.zenritec.sentinel.base.config.factory;

import com.alibaba.csp.sentinel.datasource.ReadableDataSource;

public interface SentinelReadableDataSourceConfigFactory<DS extends ReadableDataSource> extends SentinelDataSourceConfigFactory<DS> {
}
