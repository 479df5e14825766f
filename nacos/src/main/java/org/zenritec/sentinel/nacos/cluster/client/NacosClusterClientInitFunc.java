/*
 * Supplies the Nacos-backed cluster client option to the inherited client init logic. It holds a
 * NacosClusterOption, which defaults to the shared default instance, and returns it from the
 * obtainClusterOption hook.
 */
package org.zenritec.sentinel.nacos.cluster.client;

import org.zenritec.sentinel.base.cluster.client.ClusterClientInitFunc;
import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;

/**
 * <p>
 * Nacos cluster client init function
 *
 * 
 */
public class NacosClusterClientInitFunc extends ClusterClientInitFunc {

    /**
     * Starts as the shared default. The two-argument constructor replaces it only when it is given
     * a non-null option, so passing null keeps this default.
     */
    private NacosClusterOption clusterOption = NacosClusterOption.getDefault();

    public NacosClusterClientInitFunc() {
    }

    public NacosClusterClientInitFunc(String namespacePrefix) {
        this(namespacePrefix, null);
    }

    public NacosClusterClientInitFunc(String namespacePrefix, NacosClusterOption clusterOption) {
        super(namespacePrefix);

        if (null != clusterOption) {
            this.clusterOption = clusterOption;
        }
    }

    @Override
    protected ClusterClientOption obtainClusterOption() {
        return clusterOption;
    }

}
