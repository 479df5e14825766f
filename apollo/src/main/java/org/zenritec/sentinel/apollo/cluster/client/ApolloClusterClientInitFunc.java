/*
 * Lets the base cluster client init function get its cluster client option from Apollo, using the
 * shared default Apollo option unless a caller supplies one.
 */
package org.zenritec.sentinel.apollo.cluster.client;

import org.zenritec.sentinel.base.cluster.client.ClusterClientInitFunc;
import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;

public class ApolloClusterClientInitFunc extends ClusterClientInitFunc {

    private ApolloClusterOption clusterOption = ApolloClusterOption.getDefault();

    public ApolloClusterClientInitFunc() {
        super();
    }

    public ApolloClusterClientInitFunc(String namespacePrefix) {
        this(namespacePrefix, null);
    }

    public ApolloClusterClientInitFunc(String namespacePrefix, ApolloClusterOption clusterOption) {
        super(namespacePrefix);
        // A null option keeps the field's default, so the one-argument constructor ends up with
        // the default option.
        if (null != clusterOption) {
            this.clusterOption = clusterOption;
        }
    }

    protected ClusterClientOption obtainClusterOption() {
        return clusterOption;
    }

}
