package org.zenritec.sentinel.apollo.constants;

/**
 * Defaults that SentinelApolloDataSourceConfigurer starts with when no id or order is set.
 */
public interface SentinelApolloConstants {

    /**
     * The default data source list ID of Sentinel Apollo
     */
    String DEFAULT_DATA_SOURCE_LIST_ID = "apolloDs";

    /**
     * The default order of the Sentinel Apollo data source
     */
    int DEFAULT_DATA_SOURCE_ORDER = -480;

}
