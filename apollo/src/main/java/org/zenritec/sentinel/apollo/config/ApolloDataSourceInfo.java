/*
 * Holds the settings for one Apollo-backed Sentinel rule data source: the Apollo client connection
 * settings plus the flow rule key and its default value. Nearly every client property is not
 * stored here but passed straight through to a private ApolloClientInfo, and namespace handling
 * goes through that object's bootstrap settings. The constructor ties the Apollo type to the
 * Apollo data source factory bean class name. The append methods let callers push the collected
 * settings into a Properties object from a Spring Environment.
 */
package org.zenritec.sentinel.apollo.config;

import java.util.Objects;
import java.util.Properties;

import javax.validation.constraints.NotEmpty;

import org.springframework.core.env.Environment;
import org.zenritec.apollo.sdk.config.ApolloClientInfo;
import org.zenritec.sentinel.apollo.datasource.factory.SentinelApolloDataSourceFactoryBean;
import org.zenritec.sentinel.base.datasource.DataSourceType;
import org.zenritec.sentinel.base.datasource.model.SentinelApolloDataSourceInfo;

public class ApolloDataSourceInfo extends SentinelApolloDataSourceInfo {

    /**
     * Final and created once, so every delegated getter and setter reads and writes the same
     * client info for the life of this object.
     */
    private final ApolloClientInfo apolloClientInfo = new ApolloClientInfo();

    /**
     * Under Bean Validation the flow rules key must be non-null and non-empty.
     */
    @NotEmpty.List({ @NotEmpty, @NotEmpty })
    private String flowRulesKey;
    private String defaultFlowRuleValue;

    public ApolloDataSourceInfo() {
        // The factory bean is named by its class name string, so the base class receives a name
        // rather than a Class reference.
        super(DataSourceType.apollo, SentinelApolloDataSourceFactoryBean.class.getName());
    }

    /**
     * These accessors keep no state of their own; each reads or writes the matching property on
     * apolloClientInfo.
     */
    public String getEnv() {
        return apolloClientInfo.getEnv();
    }

    public void setEnv(String env) {
        apolloClientInfo.setEnv(env);
    }

    public String getDc() {
        return apolloClientInfo.getDc();
    }

    public void setDc(String dc) {
        apolloClientInfo.setDc(dc);
    }

    public String getAppId() {
        return apolloClientInfo.getAppId();
    }

    public void setAppId(String appId) {
        apolloClientInfo.setAppId(appId);
    }

    public String getMetaServer() {
        return apolloClientInfo.getMetaServer();
    }

    public void setMetaServer(String metaServer) {
        apolloClientInfo.setMetaServer(metaServer);
    }

    public String getAccesskeySecret() {
        return apolloClientInfo.getAccesskeySecret();
    }

    public void setAccesskeySecret(String accesskeySecret) {
        apolloClientInfo.setAccesskeySecret(accesskeySecret);
    }

    public String getCachePath() {
        return apolloClientInfo.getCachePath();
    }

    public void setCachePath(String cachePath) {
        apolloClientInfo.setCachePath(cachePath);
    }

    public boolean isPropertyOrderEnabled() {
        return apolloClientInfo.isPropertyOrderEnabled();
    }

    public void setPropertyOrderEnabled(boolean propertyOrderEnabled) {
        apolloClientInfo.setPropertyOrderEnabled(propertyOrderEnabled);
    }

    public boolean isAutoUpdateInjected() {
        return apolloClientInfo.isAutoUpdateInjected();
    }

    public void setAutoUpdateInjected(boolean autoUpdateInjected) {
        apolloClientInfo.setAutoUpdateInjected(autoUpdateInjected);
    }

    public int getRefreshIntervalMinutes() {
        return apolloClientInfo.getRefreshIntervalMinutes();
    }

    public void setRefreshIntervalMinutes(int refreshIntervalMinutes) {
        apolloClientInfo.setRefreshIntervalMinutes(refreshIntervalMinutes);
    }

    public int getLoadQps() {
        return apolloClientInfo.getLoadQps();
    }

    public void setLoadQps(int loadQps) {
        apolloClientInfo.setLoadQps(loadQps);
    }

    public int getConnectTimeoutMills() {
        return apolloClientInfo.getConnectTimeoutMills();
    }

    public void setConnectTimeoutMills(int connectTimeoutMills) {
        apolloClientInfo.setConnectTimeoutMills(connectTimeoutMills);
    }

    public int getReadTimeoutMills() {
        return apolloClientInfo.getReadTimeoutMills();
    }

    public void setReadTimeoutMills(int readTimeoutMills) {
        apolloClientInfo.setReadTimeoutMills(readTimeoutMills);
    }

    public int getPollQps() {
        return apolloClientInfo.getPollQps();
    }

    public void setPollQps(int pollQps) {
        apolloClientInfo.setPollQps(pollQps);
    }

    public long getPollInitialDelayMills() {
        return apolloClientInfo.getPollInitialDelayMills();
    }

    public void setPollInitialDelayMills(long pollInitialDelayMills) {
        apolloClientInfo.setPollInitialDelayMills(pollInitialDelayMills);
    }

    public long getMaxCacheSize() {
        return apolloClientInfo.getMaxCacheSize();
    }

    public void setMaxCacheSize(long maxCacheSize) {
        apolloClientInfo.setMaxCacheSize(maxCacheSize);
    }

    /**
     * Eager loading lives on the bootstrap settings of the client info, not on the client info
     * itself.
     */
    public boolean isEagerLoadEnabled() {
        return apolloClientInfo.getBootstrap().isEagerLoadEnabled();
    }

    public void setEagerLoadEnabled(boolean eagerLoadEnabled) {
        apolloClientInfo.getBootstrap().setEagerLoadEnabled(eagerLoadEnabled);
    }

    /**
     * setNamespace adds to the bootstrap namespace list instead of replacing it, and getNamespace
     * reads back firstNamespace(), so a second setNamespace call may leave getNamespace unchanged.
     */
    public String getNamespace() {
        return apolloClientInfo.getBootstrap().firstNamespace();
    }

    public void setNamespace(String namespace) {
        apolloClientInfo.getBootstrap().addNamespace(namespace);
    }

    public String getFlowRulesKey() {
        return this.flowRulesKey;
    }

    public void setFlowRulesKey(String flowRulesKey) {
        this.flowRulesKey = flowRulesKey;
    }

    public String getDefaultFlowRuleValue() {
        return this.defaultFlowRuleValue;
    }

    public void setDefaultFlowRuleValue(String defaultFlowRuleValue) {
        this.defaultFlowRuleValue = defaultFlowRuleValue;
    }

    /**
     * Covers existing values by default (forceToCover true) and targets the JVM system Properties
     * object itself, so whatever the client info writes becomes visible as system properties for
     * the whole process.
     */
    public void appendApolloSystemProperties(final Environment environment) {
        this.appendApolloSystemProperties(environment, true);
    }

    public void appendApolloSystemProperties(final Environment environment, boolean forceToCover) {
        this.appendApolloProperties(environment, System.getProperties(), forceToCover);
    }

    public void appendApolloProperties(final Environment environment, final Properties properties) {
        this.appendApolloProperties(environment, properties, true);
    }

    /**
     * All append overloads end here; the Environment, target Properties and cover flag are passed
     * unchanged to the client info.
     */
    public void appendApolloProperties(final Environment environment, final Properties properties,
                boolean forceToCover) {
        apolloClientInfo.appendApolloProperties(environment, properties, forceToCover);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the same four values that equals compares, keeping both
        // methods consistent; namespace is read through getNamespace, so it follows the bootstrap
        // settings.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                    + Objects.hash(apolloClientInfo, defaultFlowRuleValue, flowRulesKey, getNamespace());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to an instance of this class
        // even with the same values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ApolloDataSourceInfo other = (ApolloDataSourceInfo) obj;
        return Objects.equals(this.apolloClientInfo, other.apolloClientInfo)
                    && Objects.equals(this.defaultFlowRuleValue, other.defaultFlowRuleValue)
                    && Objects.equals(this.flowRulesKey, other.flowRulesKey)
                    && Objects.equals(this.getNamespace(), other.getNamespace());
    }

    @Override
    public String toString() {
        // Describes only this class's fields; the superclass's state is left out.
        return "[apolloClientInfo=" + apolloClientInfo + ", namespace=" + getNamespace() + ", flowRulesKey="
                    + flowRulesKey + ", defaultFlowRuleValue=" + defaultFlowRuleValue + "]";
    }

}
