/*
 * Collects Apollo data source settings into a keyed list, with the Apollo default id and order set
 * at construction.
 */
package org.zenritec.sentinel.apollo.config;

import java.util.Map;

import org.zenritec.sentinel.apollo.constants.SentinelApolloConstants;
import org.zenritec.sentinel.base.config.AbstractDataSourceListInfo;

public class ApolloDataSourceListInfo extends AbstractDataSourceListInfo<ApolloDataSourceInfo> {

    public ApolloDataSourceListInfo() {
        this.setId(SentinelApolloConstants.DEFAULT_DATA_SOURCE_LIST_ID).setOrder(SentinelApolloConstants.DEFAULT_DATA_SOURCE_ORDER);
    }

    /**
     * Each setter overrides only to return this concrete type, so chained calls such as the one in
     * the constructor keep the Apollo list type.
     */
    @Override
    public ApolloDataSourceListInfo setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public ApolloDataSourceListInfo setList(Map<String, ApolloDataSourceInfo> list) {
        super.setList(list);
        return this;
    }

    @Override
    public ApolloDataSourceListInfo setOrder(int order) {
        super.setOrder(order);
        return this;
    }

}
