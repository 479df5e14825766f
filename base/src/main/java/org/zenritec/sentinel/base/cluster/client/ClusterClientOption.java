/*
 * Extends the cluster-mode source with the two further data sources that ClusterClientInitFunc
 * registers: the token server assignment and the client configuration.
 */
package org.zenritec.sentinel.base.cluster.client;

import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;

import org.zenritec.sentinel.base.cluster.ClusterOption;

public interface ClusterClientOption extends ClusterOption {

    ReadableDataSource<String, ClusterClientAssignConfig> getClusterDataSource();

    ReadableDataSource<String, ClusterClientConfig> getClientConfigDataSource();

}
