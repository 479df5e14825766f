/*
 * Bundles the three Sentinel readable data sources that a cluster client reads: token-server
 * assignment, cluster mode, and client config with its request timeout. A static initializer
 * builds one default set of Nacos data sources. The no-argument constructor reuses that set, so
 * every default-constructed option shares the same three sources. The three-argument constructor
 * lets callers supply their own sources. getDefault hands out one shared instance, created lazily
 * through a holder class.
 */
package org.zenritec.sentinel.nacos.cluster.client;

import com.alibaba.csp.sentinel.cluster.ClusterConstants;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource;

import java.util.Map;

import org.zenritec.commons.json.JsonTypeReference;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;
import org.zenritec.sentinel.base.cluster.parser.ClusterClientAssignConfigParser;
import org.zenritec.sentinel.base.cluster.parser.ClusterStateAssignParser;
import org.zenritec.sentinel.base.constants.SentinelBaseConstants;

/**
 * <p>
 * Nacos cluster option
 *
 * 
 */
public class NacosClusterOption implements ClusterClientOption {

    /**
     * Converted by ClusterClientAssignConfigParser. It is built from the same key string and
     * literal as the client config source, so one configuration is turned into two different
     * objects.
     */
    private static final ReadableDataSource<String, ClusterClientAssignConfig> DEFAULT_CLUSTER_DATASOURCE;

    /**
     * Converted to an Integer mode by ClusterStateAssignParser, and built with the literal "[]"
     * rather than "{}".
     */
    private static final ReadableDataSource<String, Integer> DEFAULT_CLUSTER_MODE_DATASOURCE;

    private static final ReadableDataSource<String, ClusterClientConfig> DEFAULT_CLIENT_CONFIG_DATASOURCE;

    static {
        // Runs once, when the class is initialised, before any constructor or getDefault call can
        // hand these sources out.
        DEFAULT_CLUSTER_DATASOURCE = new NacosDataSource<>(SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME, "token-server-cluster-map",
                "{}", new ClusterClientAssignConfigParser());

        DEFAULT_CLUSTER_MODE_DATASOURCE = new NacosDataSource<>(SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME,
                "token-server-namespace-set", "[]", new ClusterStateAssignParser());

        // The lambda routes through the private parser below, so only requestTimeout is taken from
        // the JSON.
        DEFAULT_CLIENT_CONFIG_DATASOURCE = new NacosDataSource<>(SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME,
                "token-server-cluster-map", "{}", source -> parseClientConfig(source));
    }

    private ReadableDataSource<String, ClusterClientAssignConfig> clusterDataSource;

    private ReadableDataSource<String, Integer> clusterModeDataSource;

    private ReadableDataSource<String, ClusterClientConfig> clientConfigDataSource;

    public NacosClusterOption() {
        this(DEFAULT_CLUSTER_DATASOURCE, DEFAULT_CLUSTER_MODE_DATASOURCE, DEFAULT_CLIENT_CONFIG_DATASOURCE);
    }

    /**
     * Stores the given sources as they are, with no null check. The getters return exactly these
     * references.
     */
    public NacosClusterOption(ReadableDataSource<String, ClusterClientAssignConfig> clusterDataSource,
                              ReadableDataSource<String, Integer> clusterModeDataSource,
                              ReadableDataSource<String, ClusterClientConfig> clientConfigDataSource) {
        this.clusterDataSource = clusterDataSource;
        this.clusterModeDataSource = clusterModeDataSource;
        this.clientConfigDataSource = clientConfigDataSource;
    }

    @Override
    public ReadableDataSource<String, ClusterClientAssignConfig> getClusterDataSource() {
        return clusterDataSource;
    }

    @Override
    public ReadableDataSource<String, Integer> getClusterModeDataSource() {
        return clusterModeDataSource;
    }

    @Override
    public ReadableDataSource<String, ClusterClientConfig> getClientConfigDataSource() {
        return clientConfigDataSource;
    }

    public static NacosClusterOption getDefault() {
        return NacosClusterOption.NacosClusterOptionHolder.DEFAULT;
    }

    @SuppressWarnings("unchecked")
    private static ClusterClientConfig parseClientConfig(String source) {

        // Falls back to the Sentinel default timeout when the JSON has no requestTimeout key.
        Integer requestTimeout = ClusterConstants.DEFAULT_REQUEST_TIMEOUT;

        Map<String, Object> jsonData = JsonUtil.json2ObjectWithType(source,
                new JsonTypeReference<Map<String, Object>>() {
                }	);
        if (jsonData.containsKey("requestTimeout")) {

            // Going through String.valueOf accepts either a JSON number or a numeric string, so
            // 3000 and "3000" both become 3000. A fractional value such as 3000.5, or an explicit
            // null (read as the text "null"), makes Integer.valueOf throw NumberFormatException.
            requestTimeout = Integer.valueOf(String.valueOf(jsonData.get("requestTimeout")));
        }

        // Only the request timeout is set. The other fields keep their ClusterClientConfig
        // defaults.
        ClusterClientConfig clusterClientConfig = new ClusterClientConfig();
        clusterClientConfig.setRequestTimeout(requestTimeout);

        return clusterClientConfig;
    }

    /**
     * The JVM creates DEFAULT once, when getDefault first touches this holder, so no locking is
     * written here.
     */
    private static class NacosClusterOptionHolder {

        private static final NacosClusterOption DEFAULT = new NacosClusterOption();
    }


}
