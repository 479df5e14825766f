/*
 * Base class for data source options that also carry a cluster client option. The data source type
 * goes to the parent constructor, and the cluster option is kept here and returned unchanged by
 * the getter.
 */
package org.zenritec.sentinel.base.datasource;

import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;
import org.zenritec.sentinel.base.cluster.client.ClusterDataSourceOption;

public abstract class AbstractClusterDataSourceOption extends AbstractDataSourceOption implements ClusterDataSourceOption
{
    private static final long   serialVersionUID = -1635014749451948788L;
    private ClusterClientOption clusterOption;

    protected AbstractClusterDataSourceOption(DataSourceType dataSourceType, ClusterClientOption clusterOption) {
        super(dataSourceType);
        // Null is rejected here so that getClusterOption can keep its @NotNull contract.
        this.clusterOption = Objects.requireNonNull(clusterOption, "clusterOption");
    }

    @Override
    @NotNull
    public ClusterClientOption getClusterOption() {
        return clusterOption;
    }
}
