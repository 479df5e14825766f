/*
 * Default id and order used by both Redis list holders' constructors.
 */
package org.zenritec.sentinel.redis.constants;

public interface SentinelRedisConstants {

    String DEFAULT_DATA_SOURCE_LIST_ID = "redisDs";
    int DEFAULT_DATA_SOURCE_ORDER = 0;

}
