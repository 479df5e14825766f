/*
 * Contract for describing one Sentinel data source and its rule. The pre-registration check and
 * the post-registration hook both return the description, so calls can be chained. Descriptions
 * sort by their Spring order.
 */
package org.zenritec.sentinel.base.datasource.model;

import com.alibaba.csp.sentinel.datasource.AbstractDataSource;

import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;
import org.zenritec.sentinel.base.datasource.DataSourceType;
import org.zenritec.sentinel.base.model.SentinelRule;

/**
 * 通用数据源描述.
 *
 * @see DataSourceType
 */
public interface DataSourceInfo extends Comparable<DataSourceInfo>, Ordered {

    DataSourceType getDataSourceType();

    String getDataType();

    SentinelRule getRule();

    String getConverterClass();

    String getFactoryBeanName();

    Environment getEnvironment();

    DataSourceInfo setEnvironment(Environment environment);

    DataSourceInfo preCheck(String level);

    DataSourceInfo postRegister(AbstractDataSource abstractDataSource);

    /**
     * Sorts ascending by getOrder, so a lower order comes first. With the default order, every
     * pair compares as equal.
     */
    @Override
    default int compareTo(DataSourceInfo o) {
        return Integer.compare(getOrder(), o.getOrder());
    }

    @Override
    default int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }

    @Override
    int hashCode();

    @Override
    boolean equals(Object obj);

    @Override
    String toString();

}
