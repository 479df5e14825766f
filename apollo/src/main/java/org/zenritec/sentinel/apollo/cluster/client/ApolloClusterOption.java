/*
 * Bundles three Apollo-backed readable data sources for a cluster client: its token server
 * assignment, its cluster mode, and its request timeout config. The no-argument constructor wires
 * in static defaults that read the token server namespace, while the three-argument constructor
 * accepts any sources. getDefault hands out one lazily built shared instance. The getters just
 * return the stored sources for the base cluster client code to use.
 */
package org.zenritec.sentinel.apollo.cluster.client;

import com.alibaba.csp.sentinel.cluster.ClusterConstants;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;

import java.util.Map;

import org.zenritec.commons.json.JsonTypeReference;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;
import org.zenritec.sentinel.base.cluster.parser.ClusterClientAssignConfigParser;
import org.zenritec.sentinel.base.cluster.parser.ClusterStateAssignParser;
import org.zenritec.sentinel.base.constants.SentinelBaseConstants;

public class ApolloClusterOption implements ClusterClientOption {

    /**
     * The holder class is initialized only on the first getDefault call, so the shared instance is
     * built lazily and without locking.
     */
    private static class ApolloClusterOptionHolder {
        private static final ApolloClusterOption DEFAULT = new ApolloClusterOption();
    }

    /**
     * Built when this class initializes, so every instance made with the no-argument constructor
     * shares these same three source objects; each falls back to its "{}" or "[]" default value
     * when its key is absent.
     */
    private static final ReadableDataSource<String, ClusterClientAssignConfig> DEFAULT_CLUSTER_DATASOURCE =
                new ApolloDataSource<>(SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME,
                            "token-server-cluster-map", "{}", new ClusterClientAssignConfigParser());
    private static final ReadableDataSource<String, Integer> DEFAULT_CLUSTER_MODE_DATASOURCE =
                new ApolloDataSource<>(SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME,
                            "token-server-namespace-set", "[]", new ClusterStateAssignParser());

    /**
     * Reads the same key as the assignment source above but keeps only requestTimeout, falling
     * back to Sentinel's default request timeout when that entry is absent.
     */
    private static final ReadableDataSource<String, ClusterClientConfig> DEFAULT_CLIENT_CONFIG_DATASOURCE =
                new ApolloDataSource<>(SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME,
                            "token-server-cluster-map", "{}", source -> {
                                Integer requestTimeout = ClusterConstants.DEFAULT_REQUEST_TIMEOUT;
                                Map<String, Object> jsonData = JsonUtil.json2ObjectWithType(source,
                                            new JsonTypeReference<Map<String, Object>>() {});
                                if (jsonData.containsKey("requestTimeout")) {
                                    // Going through String.valueOf accepts a number or a numeric
                                    // string alike, e.g. 3000 or "3000" both give 3000; text that
                                    // is not an integer makes Integer.valueOf throw
                                    // NumberFormatException.
                                    requestTimeout = Integer.valueOf(String.valueOf(jsonData.get("requestTimeout")));
                                }
                                ClusterClientConfig clusterClientConfig = new ClusterClientConfig();
                                clusterClientConfig.setRequestTimeout(requestTimeout);
                                return clusterClientConfig;
                            });

    private ReadableDataSource<String, ClusterClientAssignConfig> clusterDataSource;
    private ReadableDataSource<String, Integer> clusterModeDataSource;
    private ReadableDataSource<String, ClusterClientConfig> clientConfigDataSource;

    public ApolloClusterOption() {
        this(DEFAULT_CLUSTER_DATASOURCE, DEFAULT_CLUSTER_MODE_DATASOURCE, DEFAULT_CLIENT_CONFIG_DATASOURCE);
    }

    /**
     * Sources are stored as given, with no null check.
     */
    public ApolloClusterOption(ReadableDataSource<String, ClusterClientAssignConfig> clusterDataSource,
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

    /**
     * Returns the same instance on every call.
     */
    public static ApolloClusterOption getDefault() {
        return ApolloClusterOptionHolder.DEFAULT;
    }

}
