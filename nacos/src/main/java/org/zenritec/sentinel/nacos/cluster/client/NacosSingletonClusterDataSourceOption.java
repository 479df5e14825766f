/*
 * Serves as the single Nacos data-source option for cluster rules. It couples the default
 * NacosClusterOption with fixed configuration keys for each Sentinel rule type and fixed namespace
 * names. Its three cluster data-source getters forward to the option held by the superclass, while
 * the rule id getters return constant strings. Both constructors are private, so getInstance is
 * the way to obtain it.
 */
package org.zenritec.sentinel.nacos.cluster.client;

import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;

import org.zenritec.sentinel.base.constants.SentinelDataSourceConstants;
import org.zenritec.sentinel.base.datasource.AbstractClusterDataSourceOption;
import org.zenritec.sentinel.base.datasource.DataSourceType;

/**
 * <p>
 * 单例的集群Nacos服务端配置
 *
 * 
 */
public class NacosSingletonClusterDataSourceOption extends AbstractClusterDataSourceOption {

    private static final long serialVersionUID = -2782389408181884976L;

    /**
     * Captured once when this class is initialised. The private no-argument constructor passes it
     * up as the cluster option.
     */
    private static final NacosClusterOption DEFAULT_CLUSTER_OPTION = NacosClusterOption.getDefault();

    private NacosSingletonClusterDataSourceOption() {
        this(DEFAULT_CLUSTER_OPTION);
    }

    private NacosSingletonClusterDataSourceOption(NacosClusterOption clusterOption) {
        // Hands the nacos type and the option to the superclass, and the getters below read the
        // option back through getClusterOption.
        super(DataSourceType.nacos, clusterOption);
    }

    @Override
    public ReadableDataSource<String, ClusterClientAssignConfig> getClusterDataSource() {
        // Because it delegates, the result follows whatever option the superclass holds, which
        // here is the shared default set of Nacos sources.
        return getClusterOption().getClusterDataSource();
    }

    @Override
    public ReadableDataSource<String, Integer> getClusterModeDataSource() {
        return getClusterOption().getClusterModeDataSource();
    }

    @Override
    public ReadableDataSource<String, ClusterClientConfig> getClientConfigDataSource() {
        return getClusterOption().getClientConfigDataSource();
    }

    @Override
    public String getFlowDataId() {
        // Each rule id is a fixed key. NacosDataSourceAdaptor copies these into system properties,
        // one per rule type.
        return "sentinel-flow-rules";
    }

    @Override
    public String getDegradeDataId() {
        return "sentinel-degrade-rules";
    }

    @Override
    public String getParamFlowDataId() {
        return "sentinel-param-flow-rules";
    }

    @Override
    public String getSystemDataId() {
        return "sentinel-system-rules";
    }

    @Override
    public String getAuthorityDataId() {
        return "sentinel-authority-rules";
    }

    @Override
    public String getNamespaceName() {
        return "platform-application";
    }

    @Override
    public String getSentinelNamespaceName() {
        return SentinelDataSourceConstants.DEFAULT_SENTINEL_NAMESPACE_NAME;
    }

    public static final NacosSingletonClusterDataSourceOption getInstance() {
        return NacosDataSourceOptionHolder.INSTANCE;
    }

    /**
     * JVM class initialisation creates INSTANCE on the first getInstance call, giving one instance
     * per class loader.
     */
    private static class NacosDataSourceOptionHolder {

        private static final NacosSingletonClusterDataSourceOption INSTANCE = new NacosSingletonClusterDataSourceOption();
    }
}
