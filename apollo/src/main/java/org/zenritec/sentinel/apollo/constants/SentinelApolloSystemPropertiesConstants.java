/*
 * Groups the Apollo data source property prefix under a nested Zodiac interface.
 */
package org.zenritec.sentinel.apollo.constants;

public interface SentinelApolloSystemPropertiesConstants {

    interface Zodiac {

        String SENTINEL_DATASOURCE_APOLLO_PREFIX = "sentinel.datasource.apollo";
    }
}
