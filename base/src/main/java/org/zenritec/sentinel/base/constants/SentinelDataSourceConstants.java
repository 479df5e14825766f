/*
 * Default data ID suffixes per rule type, namespace names, lookup keys and the format used to name
 * data source beans.
 */
package org.zenritec.sentinel.base.constants;

public interface SentinelDataSourceConstants {
    String DEFAULT_FLOW_DATA_ID_POSTFIX = "sentinel-flow-rules";
    String DEFAULT_DEGRADE_DATA_ID_POSTFIX = "sentinel-degrade-rules";
    String DEFAULT_PARAM_FLOW_DATA_ID_POSTFIX = "sentinel-param-flow-rules";
    String DEFAULT_SYSTEM_DATA_ID_POSTFIX = "sentinel-system-rules";
    String DEFAULT_AUTHORITY_DATA_ID_POSTFIX = "sentinel-authority-rules";

    String DEFAULT_NAMESPACE_NAME = "platform-application";
    /**
     * Same value as the base NS_PREFIX, "PLATFORM.SENTINEL.", trailing dot included.
     */
    String DEFAULT_SENTINEL_NAMESPACE_NAME = SentinelBaseConstants.NS_PREFIX;

    String FLOW = "flow";
    String DEGRADE = "degrade";
    String AUTHORITY = "authority";
    String SYSTEM = "system";
    String PARAM_FLOW = "param-flow";
    String FLOW_RULES_KEY = "flowRulesKey";
    String NAMESPACE = "namespaceName";
    String RULE_TYPE = "rule-type";


    /**
     * Two %s slots filled in order; e.g. formatting with "app" and FLOW yields
     * "app-sentinel-flow-datasource".
     */
    String DATASOURCE_BEAN_NAME_TEMPLATE = "%s-sentinel-%s-datasource";

}
