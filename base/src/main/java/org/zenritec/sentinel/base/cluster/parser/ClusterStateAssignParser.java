/*
 * Turns a JSON array of namespace names into a Sentinel cluster mode for this application. The app
 * becomes a cluster client only if the set holds the namespace prefix followed by its app name;
 * otherwise the mode is not started. The prefix is checked non-blank at construction and is joined
 * to the app name the same way ClusterClientInitFunc builds its namespace.
 */
package org.zenritec.sentinel.base.cluster.parser;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.datasource.Converter;
import com.alibaba.csp.sentinel.log.RecordLog;
import com.alibaba.csp.sentinel.util.AppNameUtil;

import java.util.Set;

import org.zenritec.commons.json.JsonTypeReference;
import org.zenritec.commons.util.Asserts;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.sentinel.base.constants.SentinelBaseConstants;

public class ClusterStateAssignParser implements Converter<String, Integer> {

    private final String namespacePrefix;

    public ClusterStateAssignParser() {
        this(SentinelBaseConstants.NS_PREFIX);
    }

    public ClusterStateAssignParser(String namespacePrefix) {
        this.namespacePrefix = Asserts.notBlank(namespacePrefix, "namespace prefix %s is blank",
                namespacePrefix);
    }

    @Override
    public Integer convert(String source) {
        if (source == null) {
            return null;
        }
        RecordLog.info("[ClusterAssignStateParser] Get data: {}", source);
        Set<String> namespaceSet = JsonUtil.json2ObjectWithType(source,
                new JsonTypeReference<Set<String>>() {});
        // A null parse result and an empty array both map to not started; only a null source
        // returns null.
        if (namespaceSet == null || namespaceSet.isEmpty()) {
            return ClusterStateManager.CLUSTER_NOT_STARTED;
        } else {
            return extractMode(namespaceSet);
        }
    }

    protected final String getNamespacePrefix() {
        return namespacePrefix;
    }

    private int extractMode(Set<String> namespaceSet) {
        if (namespaceSet == null || namespaceSet.isEmpty()) {
            return ClusterStateManager.CLUSTER_NOT_STARTED;
        }
        String projectName = AppNameUtil.getAppName();
        // Example: prefix "p-" and app "orders" give "p-orders"; the set ["p-orders","p-billing"]
        // yields CLUSTER_CLIENT, while ["p-billing"] yields CLUSTER_NOT_STARTED. The match uses
        // exact string equality.
        if (namespaceSet.contains(getNamespacePrefix() + projectName)) {
            return ClusterStateManager.CLUSTER_CLIENT;
        }
        return ClusterStateManager.CLUSTER_NOT_STARTED;
    }

}
