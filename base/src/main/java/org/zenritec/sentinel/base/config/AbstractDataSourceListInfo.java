/*
 * Holds a named map of data source descriptions together with a Spring Ordered position. Setters
 * return this, so an instance can be built in one chained expression. The map keys name each
 * entry, and order only ranks the object without taking part in equality.
 */
package org.zenritec.sentinel.base.config;

import java.util.Map;
import java.util.Objects;

import org.springframework.core.Ordered;
import org.zenritec.sentinel.base.datasource.model.DataSourceInfo;

public abstract class AbstractDataSourceListInfo<T extends DataSourceInfo> implements Ordered {

    private String id;
    private Map<String, T> list;
    private int order;

    public String getId() {
        return id;
    }

    public Map<String, T> getList() {
        return list;
    }

    public AbstractDataSourceListInfo<T> setId(String id) {
        this.id = id;
        return this;
    }

    public AbstractDataSourceListInfo<T> setList(Map<String, T> list) {
        this.list = list;
        return this;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public AbstractDataSourceListInfo<T> setOrder(int order) {
        this.order = order;
        return this;
    }

    /**
     * Equality and hash use only id and list, so two instances that differ just in order are
     * equal; both must also share the exact runtime class.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, list);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        @SuppressWarnings("rawtypes")
        AbstractDataSourceListInfo other = (AbstractDataSourceListInfo) obj;
        return Objects.equals(id, other.id) && Objects.equals(list, other.list);
    }

    @Override
    public String toString() {
        return "[id=" + id + ", list=" + list + ", order=" + order + "]";
    }

}
