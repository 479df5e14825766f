/*
 * Holds a named, ordered map of Redis data source entries. It delegates id, list and order to the
 * generic base class, and overrides each setter only to narrow its return type so calls chain.
 */
package org.zenritec.sentinel.redis.config;

import java.util.Map;

import org.zenritec.sentinel.base.config.AbstractDataSourceListInfo;
import org.zenritec.sentinel.redis.constants.SentinelRedisConstants;

public class RedisDataSourceListInfo extends AbstractDataSourceListInfo<RedisDataSourceInfo> {

    public RedisDataSourceListInfo() {
        // Chaining here works because setId returns this subclass, so a bare instance starts with
        // id redisDs and order 0, while the list is left to the base class.
        this.setId(SentinelRedisConstants.DEFAULT_DATA_SOURCE_LIST_ID)
            .setOrder(SentinelRedisConstants.DEFAULT_DATA_SOURCE_ORDER);
    }

    @Override
    public RedisDataSourceListInfo setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public RedisDataSourceListInfo setList(Map<String, RedisDataSourceInfo> list) {
        super.setList(list);
        return this;
    }

    @Override
    public RedisDataSourceListInfo setOrder(int order) {
        super.setOrder(order);
        return this;
    }

}
