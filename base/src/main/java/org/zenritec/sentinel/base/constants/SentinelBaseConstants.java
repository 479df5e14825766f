/*
 * Shared names and defaults for the platform's Sentinel setup: a prefix from which namespace names
 * derive, rule data IDs, a dashboard URL, the API port, a cold factor and the block-page key.
 */
package org.zenritec.sentinel.base.constants;

public interface SentinelBaseConstants {
    String GENERAL_PREFIX = "PLATFORM.SENTINEL";
    /**
     * Lower-cased form of the prefix: "PLATFORM.SENTINEL" becomes "platform.sentinel".
     */
    String CONFIGCENTER_INFRA_NAMESPACE = GENERAL_PREFIX.toLowerCase(); // need lower case

    String FLOW_DATA_ID = "sentinel-flow-rules";
    String PARAM_FLOW_DATA_ID = "sentinel-param-flow-rules";
    String TOKEN_SERVER_CLUSTER_MAP_DATA_ID = "token-server-cluster-map";
    String TOKEN_SERVER_NAMESPACE_DATA_ID = "token-server-namespace-set";
    /**
     * Datasource namespace name of the token server
     */
    String TOKEN_SERVER_NAMESPACE_NAME = String.format("%s.token-server", GENERAL_PREFIX);
    /**
     * Prefix with a trailing dot, "PLATFORM.SENTINEL.", for names built by appending to it.
     */
    String NS_PREFIX = String.format("%s.", GENERAL_PREFIX);
    String DEFAULT_SENTINEL_DASHBOARD_URL = "http://localhost:8088";

    int DEFAULT_API_PORT = 8719;
    int DEFAULT_COLD_FACTOR = 3;

    String BLOCK_PAGE_URL_CONF_KEY = "csp.sentinel.web.servlet.block.page";
}
