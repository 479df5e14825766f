/*
 * Describes a Redis data source: its constructor gives the base class the redis type and null.
 */
package org.zenritec.sentinel.base.datasource.model;

import org.zenritec.sentinel.base.datasource.DataSourceType;

public class SentinelRedisDataSourceInfo extends AbstractDataSourceInfo {

    public SentinelRedisDataSourceInfo() {
        super(DataSourceType.redis, null);
    }
}
