/*
 * Describes the named map of Nacos data sources managed by the shared list-info base class,
 * starting from the default Nacos list id and order. The setters override the base ones only to
 * return this subtype, so calls can be chained without casts.
 */
package org.zenritec.sentinel.nacos.config;

import static org.zenritec.sentinel.nacos.constants.SentinelNacosConstants.DEFAULT_DATA_SOURCE_LIST_ID;
import static org.zenritec.sentinel.nacos.constants.SentinelNacosConstants.DEFAULT_DATA_SOURCE_ORDER;

import java.util.Map;

import org.zenritec.sentinel.base.config.AbstractDataSourceListInfo;

/**
 * @program: zodiac-sentinel
 * @description: nacos data source list info
 * 
 */
public class NacosDataSourceListInfo extends AbstractDataSourceListInfo<NacosDataSourceInfo> {

    public NacosDataSourceListInfo() {
        super();

        // setOrder can be chained here only because setId returns this subtype. The defaults
        // applied are "nacosDs" and -500.
        setId(DEFAULT_DATA_SOURCE_LIST_ID)
                .setOrder(DEFAULT_DATA_SOURCE_ORDER);
    }

    @Override
    public NacosDataSourceListInfo setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public NacosDataSourceListInfo setList(Map<String, NacosDataSourceInfo> list) {
        super.setList(list);
        return this;
    }

    @Override
    public NacosDataSourceListInfo setOrder(int order) {
        super.setOrder(order);
        return this;
    }
}
