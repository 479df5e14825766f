/*
 * Base for cluster server init functions, passing an optional namespace prefix up to
 * ClusterInitFunc, which validates it.
 */
package org.zenritec.sentinel.base.cluster.server;

import org.zenritec.sentinel.base.cluster.ClusterInitFunc;

public abstract class ClusterServerInitFunc extends ClusterInitFunc {
    public ClusterServerInitFunc() {
    }

    public ClusterServerInitFunc(String namespacePrefix) {
        super(namespacePrefix);
    }

}
