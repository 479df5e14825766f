/*
 * Wires a Sentinel cluster client at startup. initialize asks the subclass once for a
 * ClusterClientOption, registers its assign-config and cluster-mode properties, installs a
 * namespace supplier, then registers the client-config property. Subclasses provide only
 * obtainClusterOption; initialize is final, so this registration sequence cannot be overridden. A
 * null option or a null data source ends in a NullPointerException here.
 */
package org.zenritec.sentinel.base.cluster.client;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.cluster.registry.ConfigSupplierRegistry;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.util.AppNameUtil;

import org.zenritec.sentinel.base.cluster.ClusterInitFunc;

public abstract class ClusterClientInitFunc extends ClusterInitFunc {

    public ClusterClientInitFunc() {
    }

    public ClusterClientInitFunc(String namespacePrefix) {
        super(namespacePrefix);
    }

    @Override
    protected final void initialize() throws Exception {
        ClusterClientOption clusterClientOption = obtainClusterOption();
        ReadableDataSource<String, ClusterClientAssignConfig> ds =
                clusterClientOption.getClusterDataSource();
        ClusterClientConfigManager.registerServerAssignProperty(ds.getProperty());
        ReadableDataSource<String, Integer> clusterModeDs =
                clusterClientOption.getClusterModeDataSource();
        ClusterStateManager.registerProperty(clusterModeDs.getProperty());
        // The supplier builds the namespace each time it is called, as prefix followed by app
        // name; prefix "p-" and app "orders" give "p-orders", the same form
        // ClusterStateAssignParser matches.
        ConfigSupplierRegistry.setNamespaceSupplier(
                () -> String.format("%s%s", getNamespacePrefix(), AppNameUtil.getAppName()));
        ReadableDataSource<String, ClusterClientConfig> clientConfigDs =
                clusterClientOption.getClientConfigDataSource();
        ClusterClientConfigManager.registerClientConfigProperty(clientConfigDs.getProperty());
    }

    protected abstract ClusterClientOption obtainClusterOption();

}
