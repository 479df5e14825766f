/*
 * Groups property keys by who reads them: starter settings under the "sentinel" prefix, keys
 * Sentinel itself recognises, and an empty group for Spring keys.
 */
package org.zenritec.sentinel.base.constants;

public interface SentinelSystemPropertiesConstants {

    public interface Zodiac{
        String PLATFORM_SENTINEL_DASHBOARD_HOST = "platform.sentinel.dashboard.host";
        String SENTINEL_PREFIX = "sentinel";

        /**
         * Full keys under SENTINEL_PREFIX, written out rather than composed from it.
         */
        String SENTINEL_ENABLED = "sentinel.enabled";
        String SENTINEL_DATASOURCE_PREFIX = "sentinel.datasource";
        String SENTINEL_DASHBOARD_HOST = "sentinel.dashboard.host";
        String SENTINEL_HTTP_FILTER_PREFIX = "sentinel.http.filter";
        String SENTINEL_HTTP_FILTER_ENABLED = "sentinel.http.filter.enabled";
    }


    public interface Sentinel {
        String PROJECT_NAME = "project.name";

        String BLOCK_PAGE_URL_CONF_KEY = "csp.sentinel.web.servlet.block.page";
    }

    public interface Spring{

    }

}
