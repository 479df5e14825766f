/*
 * Marks a serializable type that can supply cluster client options, declared non-null through Bean
 * Validation.
 */
package org.zenritec.sentinel.base.cluster;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;

public interface ClusterAware extends Serializable {

    @NotNull
    ClusterClientOption getClusterOption();

}
