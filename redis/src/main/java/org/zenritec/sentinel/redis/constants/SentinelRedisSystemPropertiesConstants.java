/*
 * Names the property key prefix for Redis data source settings.
 */
package org.zenritec.sentinel.redis.constants;

public interface SentinelRedisSystemPropertiesConstants {

    interface Zodiac {

        String SENTINEL_DATASOURCE_REDIS_PREFIX = "sentinel.datasource.redis";

    }

}
