/*
 * Data source info for Nacos: it adds server address, namespace, group and data id to the common
 * settings, turns the first two into Nacos client properties, and extends equals, hashCode and
 * toString with all four.
 */
package org.zenritec.sentinel.base.datasource.model;

import com.alibaba.nacos.api.PropertyKeyConst;

import java.util.Objects;
import java.util.Properties;

import org.zenritec.sentinel.base.datasource.DataSourceType;

public class SentinelNacosDataSourceInfo extends AbstractDataSourceInfo {

    private String serverAddr;
    private String namespace;
    private String groupId;
    private String dataId;

    public SentinelNacosDataSourceInfo() {
        super(DataSourceType.nacos, null);
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * The Nacos client's server address and namespace, each where it is set.
     */
    public Properties toNacosConfigProperties() {
        // Only non-null values are put, as Properties throws on a null value; with neither set the
        // result is empty, and groupId and dataId never go into it.
        Properties properties = new Properties();
        if (null != serverAddr) {
            properties.setProperty(PropertyKeyConst.SERVER_ADDR, serverAddr);
        }
        if (null != namespace) {
            properties.setProperty(PropertyKeyConst.NAMESPACE, namespace);
        }
        return properties;
    }

    @Override
    public int hashCode() {
        // Mixes the base hash of the common settings with the four Nacos fields; equal infos hash
        // alike because equals compares the same fields.
        return 31 * super.hashCode() + Objects.hash(dataId, groupId, namespace, serverAddr);
    }

    @Override
    public boolean equals(Object obj) {
        // The base equals has already required the same runtime class, so the cast below holds and
        // only the Nacos fields remain to compare.
        if (!super.equals(obj)) {
            return false;
        }
        SentinelNacosDataSourceInfo other = (SentinelNacosDataSourceInfo) obj;
        return Objects.equals(dataId, other.dataId) && Objects.equals(groupId, other.groupId)
                && Objects.equals(namespace, other.namespace) && Objects.equals(serverAddr, other.serverAddr);
    }

    @Override
    public String toString() {
        // The base text is nested inside, giving e.g. "[serverAddr=..., dataId=...,
        // [dataSourceType=nacos, ...]]".
        return "[serverAddr=" + serverAddr + ", namespace=" + namespace + ", groupId=" + groupId + ", dataId="
                + dataId + ", " + super.toString() + "]";
    }
}
