/*
 * Combines data source settings, cluster awareness and the cluster client data sources in one
 * option, adding a data id for each rule kind and two namespace names.
 */
package org.zenritec.sentinel.base.cluster.client;

import org.zenritec.sentinel.base.cluster.ClusterAware;
import org.zenritec.sentinel.base.datasource.DataSourceOption;

public interface ClusterDataSourceOption extends DataSourceOption, ClusterAware, ClusterClientOption {

    String getFlowDataId();

    String getDegradeDataId();

    String getParamFlowDataId();

    String getSystemDataId();

    String getAuthorityDataId();

    String getNamespaceName();

    String getSentinelNamespaceName();
}
