/*
 * Gives the Redis module its own name for the shared Redis data-source settings, adding no
 * members.
 */
package org.zenritec.sentinel.redis.config;

import org.zenritec.sentinel.base.datasource.model.SentinelRedisDataSourceInfo;

public class RedisDataSourceInfo extends SentinelRedisDataSourceInfo {
}
