/*
 * Groups property-name constants for the Nacos data source under a nested Zodiac interface.
 */
package org.zenritec.sentinel.nacos.constants;

/**
 * @program: zodiac-sentinel
 * @description: System Properties
 * 
 */
public interface SentinelNacosSystemPropertiesConstants {

    interface Zodiac {
        String SENTINEL_DATASOURCE_NACOS_PREFIX = "sentinel.datasource.nacos";
    }
}
