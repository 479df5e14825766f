/*
 * Holds the Nacos data-source settings exposed through the Sentinel configurer interface: an id,
 * an order and a map of named NacosDataSourceInfo entries. The constructor fills in the default id
 * and order, and each setter returns this so that values can be chained.
 */
package org.zenritec.sentinel.nacos.config.configurer;

import static org.zenritec.sentinel.nacos.constants.SentinelNacosConstants.DEFAULT_DATA_SOURCE_LIST_ID;
import static org.zenritec.sentinel.nacos.constants.SentinelNacosConstants.DEFAULT_DATA_SOURCE_ORDER;

import java.util.Map;

import org.zenritec.sentinel.base.config.configurer.SentinelDataSourceConfigurer;
import org.zenritec.sentinel.nacos.config.NacosDataSourceInfo;

/**
 * @program: zodiac-sentinel
 * @description: Sentinel Configurer
 * 
 */
public class SentinelNacosDataSourceConfigurer implements SentinelDataSourceConfigurer<NacosDataSourceInfo> {
    private String id;

    /**
     * Stays null until setList is called. getList returns the map exactly as it was stored.
     */
    private Map<String, NacosDataSourceInfo> list;

    /**
     * Starts at -500 from the constants interface and changes only through setOrder.
     */
    private int order;

    public SentinelNacosDataSourceConfigurer() {
        setId(DEFAULT_DATA_SOURCE_LIST_ID)
                .setOrder(DEFAULT_DATA_SOURCE_ORDER);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Map<String, NacosDataSourceInfo> getList() {
        return list;
    }

    public SentinelNacosDataSourceConfigurer setId(String id) {
        this.id = id;
        return this;
    }

    public SentinelNacosDataSourceConfigurer setList(Map<String, NacosDataSourceInfo> list) {
        this.list = list;
        return this;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public SentinelNacosDataSourceConfigurer setOrder(int order) {
        this.order = order;
        return this;
    }
}
