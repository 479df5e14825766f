/*
 * Stores the id, Redis data source map and order that the configurer interface exposes, in its own
 * fields, with fluent setters and plain getters.
 */
package org.zenritec.sentinel.redis.config.configurer;

import java.util.Map;

import org.zenritec.sentinel.base.config.configurer.SentinelDataSourceConfigurer;
import org.zenritec.sentinel.redis.config.RedisDataSourceInfo;
import org.zenritec.sentinel.redis.constants.SentinelRedisConstants;

public class SentinelRedisDataSourceConfigurer implements
                                               SentinelDataSourceConfigurer<RedisDataSourceInfo> {

    private String id;

    private Map<String, RedisDataSourceInfo> list;

    private int order;

    /**
     * Only id and order get defaults here; list stays null until setList is called, so callers of
     * getList must allow for null.
     */
    public SentinelRedisDataSourceConfigurer() {
        this.setId(SentinelRedisConstants.DEFAULT_DATA_SOURCE_LIST_ID)
            .setOrder(SentinelRedisConstants.DEFAULT_DATA_SOURCE_ORDER);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Map<String, RedisDataSourceInfo> getList() {
        return list;
    }

    /**
     * Returns this configurer rather than the interface type so the constructor and callers can
     * chain setters.
     */
    @Override
    public SentinelRedisDataSourceConfigurer setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public SentinelRedisDataSourceConfigurer setList(Map<String, RedisDataSourceInfo> list) {
        this.list = list;
        return this;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public SentinelRedisDataSourceConfigurer setOrder(int order) {
        this.order = order;
        return this;
    }

}
