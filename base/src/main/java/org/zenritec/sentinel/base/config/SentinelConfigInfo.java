/*
 * Binds the top-level Sentinel settings: startup flags, a block page, named data source
 * configurations, and nested groups for log, transport, metric, flow and HTTP. The nested groups
 * are final and created with the object, so they are never null and change only through the
 * objects their getters return. Only the data source map can be replaced, through its setter.
 */
package org.zenritec.sentinel.base.config;

import java.util.Map;
import java.util.Objects;

import org.zenritec.commons.util.Colls;
import org.zenritec.sentinel.base.config.web.SentinelHttpInfo;

public class SentinelConfigInfo {

    /**
     * Defaults: eager off and enabled on; both take part in equality.
     */
    private boolean eager = false;
    private boolean enabled = true;
    private String blockPage;

    /**
     * Keys compare ignoring case, so "Nacos" and "nacos" address the same entry, and iteration
     * follows case-insensitive order.
     */
    private Map<String, SentinelDataSourceConfigInfo> datasource =
            Colls.treeMap(String.CASE_INSENSITIVE_ORDER);

    private final SentinelLogInfo log = new SentinelLogInfo();
    private final SentinelTransportInfo transport = new SentinelTransportInfo();
    private final SentinelMetricInfo metric = new SentinelMetricInfo();
    private final SentinelFlowInfo flow = new SentinelFlowInfo();
    private final SentinelHttpInfo http = new SentinelHttpInfo();

    public boolean isEager() {
        return eager;
    }

    public void setEager(boolean eager) {
        this.eager = eager;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getBlockPage() {
        return blockPage;
    }

    public void setBlockPage(String blockPage) {
        this.blockPage = blockPage;
    }

    public Map<String, SentinelDataSourceConfigInfo> getDatasource() {
        return datasource;
    }

    /**
     * Replaces the case-insensitive map wholesale; a map passed here keeps its own key comparison,
     * and null is stored as is.
     */
    public void setDatasource(Map<String, SentinelDataSourceConfigInfo> datasource) {
        this.datasource = datasource;
    }

    public SentinelLogInfo getLog() {
        return log;
    }

    public SentinelTransportInfo getTransport() {
        return transport;
    }

    public SentinelMetricInfo getMetric() {
        return metric;
    }

    public SentinelFlowInfo getFlow() {
        return flow;
    }

    public SentinelHttpInfo getHttp() {
        return http;
    }

    /**
     * All nine fields take part, so equality of the nested groups rests on their own equals
     * methods.
     */
    @Override
    public int hashCode() {
        return Objects.hash(blockPage, datasource, eager, enabled, flow, http, log, metric, transport);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SentinelConfigInfo other = (SentinelConfigInfo) obj;
        return Objects.equals(blockPage, other.blockPage) && Objects.equals(datasource, other.datasource)
                && eager == other.eager
                && enabled == other.enabled && Objects.equals(flow, other.flow)
                && Objects.equals(http, other.http) && Objects.equals(log, other.log)
                && Objects.equals(metric, other.metric) && Objects.equals(transport, other.transport);
    }

    @Override
    public String toString() {
        return "SentinelConfigInfo [eager=" + eager + ", enabled=" + enabled + ", blockPage=" + blockPage
                + ", datasource=" + datasource + ", log=" + log + ", transport=" + transport + ", metric=" + metric
                + ", flow=" + flow + ", http=" + http + "]";
    }

}
