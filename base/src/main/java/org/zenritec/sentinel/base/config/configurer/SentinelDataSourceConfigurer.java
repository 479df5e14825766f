/*
 * Contract for a configurer holding named data source infos of one kind under an id; its setters
 * return the configurer so calls chain, and Ordered gives several configurers a sort order.
 */
package org.zenritec.sentinel.base.config.configurer;

import java.util.Map;

import org.springframework.core.Ordered;
import org.zenritec.sentinel.base.datasource.model.DataSourceInfo;

public interface SentinelDataSourceConfigurer<T extends DataSourceInfo> extends Ordered {

    String getId();

    Map<String, T> getList();

    SentinelDataSourceConfigurer<T> setId(String id);

    SentinelDataSourceConfigurer<T> setList(Map<String, T> list);

    SentinelDataSourceConfigurer<T> setOrder(int order);
}
