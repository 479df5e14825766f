/*
 * Converts JSON text from a data source into the token server address a cluster client connects
 * to. convert logs the raw text, maps it onto ClusterGroup, then copies its ip and port into a
 * ClusterClientAssignConfig.
 */
package org.zenritec.sentinel.base.cluster.parser;

import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientAssignConfig;
import com.alibaba.csp.sentinel.datasource.Converter;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.sentinel.base.cluster.model.ClusterGroup;

public class ClusterClientAssignConfigParser implements Converter<String, ClusterClientAssignConfig> {

    @Override
    public ClusterClientAssignConfig convert(String source) {
        // Null input, or JSON that maps to null, yields null instead of an assign config.
        if (source == null) {
            return null;
        }
        RecordLog.info("[ClusterClientAssignConfigParser] Get data: {}", source);
        ClusterGroup entity = JsonUtil.json2Object(source, ClusterGroup.class);
        if (entity == null) {
            return null;
        }
        return extractClientAssignment(entity);
    }

    private ClusterClientAssignConfig extractClientAssignment(ClusterGroup entity) {
        String ip = entity.getIp();
        Integer port = entity.getPort();
        return new ClusterClientAssignConfig(ip, port);
    }

}
