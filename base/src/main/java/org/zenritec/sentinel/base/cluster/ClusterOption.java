/*
 * Supplies the data source whose string content becomes the integer cluster mode.
 */
package org.zenritec.sentinel.base.cluster;

import com.alibaba.csp.sentinel.datasource.ReadableDataSource;

public interface ClusterOption {

    ReadableDataSource<String, Integer> getClusterModeDataSource();

}
