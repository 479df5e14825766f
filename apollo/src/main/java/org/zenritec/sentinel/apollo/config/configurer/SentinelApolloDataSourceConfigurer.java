/*
 * Holds the ID, order and map of Apollo data source infos that the SentinelDataSourceConfigurer
 * contract exposes. The constructor seeds the ID and order from the Apollo defaults, and the
 * fluent setters return the same instance so calls can be chained.
 */
package org.zenritec.sentinel.apollo.config.configurer;

import java.util.Map;

import org.zenritec.sentinel.apollo.config.ApolloDataSourceInfo;
import org.zenritec.sentinel.apollo.constants.SentinelApolloConstants;
import org.zenritec.sentinel.base.config.configurer.SentinelDataSourceConfigurer;

public class SentinelApolloDataSourceConfigurer implements SentinelDataSourceConfigurer<ApolloDataSourceInfo> {

    private String id;
    /**
     * Stays null until setList is called; getList hands back this same map as given.
     */
    private Map<String, ApolloDataSourceInfo> list;
    private int order;

    /**
     * Starts with ID "apolloDs" and order -480 from SentinelApolloConstants, which setId or
     * setOrder can then override.
     */
    public SentinelApolloDataSourceConfigurer() {
        this.setId(SentinelApolloConstants.DEFAULT_DATA_SOURCE_LIST_ID)
                .setOrder(SentinelApolloConstants.DEFAULT_DATA_SOURCE_ORDER);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Map<String, ApolloDataSourceInfo> getList() {
        return this.list;
    }

    public SentinelApolloDataSourceConfigurer setId(String id) {
        this.id = id;
        return this;
    }

    public SentinelApolloDataSourceConfigurer setList(Map<String, ApolloDataSourceInfo> list) {
        this.list = list;
        return this;
    }

    public int getOrder() {
        return this.order;
    }

    public SentinelApolloDataSourceConfigurer setOrder(int order) {
        this.order = order;
        return this;
    }
}
