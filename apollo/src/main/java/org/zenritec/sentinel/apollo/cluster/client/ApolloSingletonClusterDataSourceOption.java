/*
 * Exposes one process-wide option object for cluster data sources of the Apollo type, built on the
 * default Apollo cluster option. Its getters forward the three cluster sources from that option
 * and return fixed data ids and namespace names for each Sentinel rule type.
 */
package org.zenritec.sentinel.apollo.cluster.client;

import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;

import org.zenritec.sentinel.base.constants.SentinelDataSourceConstants;
import org.zenritec.sentinel.base.datasource.AbstractClusterDataSourceOption;
import org.zenritec.sentinel.base.datasource.DataSourceType;

/**
 * Singleton cluster data source option based on Apollo.
 *
 */
public class ApolloSingletonClusterDataSourceOption extends AbstractClusterDataSourceOption {

    private static final long serialVersionUID = -2782389408181884976L;

    private static final ApolloClusterOption DEFAULT_CLUSTER_OPTION = ApolloClusterOption.getDefault();

    /**
     * The holder initializes only on the first getInstance call, after this class's static fields,
     * so the private constructor already sees DEFAULT_CLUSTER_OPTION set.
     */
    private static class ApolloDataSourceOptionHolder {
        private static final ApolloSingletonClusterDataSourceOption INSTANCE =
                    new ApolloSingletonClusterDataSourceOption();
    }

    private ApolloSingletonClusterDataSourceOption() {
        this(DEFAULT_CLUSTER_OPTION);
    }

    private ApolloSingletonClusterDataSourceOption(ApolloClusterOption clusterOption) {
        super(DataSourceType.apollo, clusterOption);
    }

    /**
     * Each of these three getters forwards to the option held by the superclass via
     * getClusterOption().
     */
    public ReadableDataSource<String, ClusterClientAssignConfig> getClusterDataSource() {
        return getClusterOption().getClusterDataSource();
    }

    public ReadableDataSource<String, Integer> getClusterModeDataSource() {
        return getClusterOption().getClusterModeDataSource();
    }

    public ReadableDataSource<String, ClusterClientConfig> getClientConfigDataSource() {
        return getClusterOption().getClientConfigDataSource();
    }

    /**
     * Rule data ids are fixed literals, one per rule type; they do not vary per instance.
     */
    public String getFlowDataId() {
        return "sentinel-flow-rules";
    }

    public String getDegradeDataId() {
        return "sentinel-degrade-rules";
    }

    public String getParamFlowDataId() {
        return "sentinel-param-flow-rules";
    }

    public String getSystemDataId() {
        return "sentinel-system-rules";
    }

    public String getAuthorityDataId() {
        return "sentinel-authority-rules";
    }

    public String getNamespaceName() {
        return "platform-application";
    }

    /**
     * Unlike the application namespace above, this one comes from a shared constant.
     */
    public String getSentinelNamespaceName() {
        return SentinelDataSourceConstants.DEFAULT_SENTINEL_NAMESPACE_NAME;
    }

    public static final ApolloSingletonClusterDataSourceOption getInstance() {
        return ApolloDataSourceOptionHolder.INSTANCE;
    }

}
