/*
 * A factory bean that collects Apollo client settings and produces a Sentinel ApolloDataSource.
 * Most accessors forward to one ApolloClientInfo created in the constructor, some of them through
 * its bootstrap section. The rule key, default value and converter are held locally. getObject
 * first applies the client settings against the environment, then builds the data source from the
 * first namespace, the rule key, the default value and the converter. Every setter must therefore
 * be called before getObject.
 */
package org.zenritec.sentinel.apollo.datasource.factory;

import com.alibaba.csp.sentinel.datasource.Converter;
import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;

import org.zenritec.apollo.sdk.config.ApolloClientInfo;
import org.zenritec.sentinel.base.datasource.factory.AbstractSentinelDataSourceFactoryBean;

public class SentinelApolloDataSourceFactoryBean extends AbstractSentinelDataSourceFactoryBean<ApolloDataSource> {

    /**
     * Created once per factory and never replaced, so every client setter writes into this same
     * object that getObject later applies.
     */
    private final ApolloClientInfo apolloClientInfo;
    private String flowRulesKey;
    private String defaultFlowRuleValue;
    private Converter converter;

    public SentinelApolloDataSourceFactoryBean() {
        this.apolloClientInfo = new ApolloClientInfo();
    }

    /**
     * This accessor and the client accessors that follow keep no state of their own. They read and
     * write apolloClientInfo, and their values take effect only when getObject calls
     * appendApolloSystemProperties.
     */
    public String getEnv() {
        return apolloClientInfo.getEnv();
    }

    public void setEnv(String env) {
        this.apolloClientInfo.setEnv(env);
    }

    public String getDc() {
        return apolloClientInfo.getDc();
    }

    public void setDc(String dc) {
        this.apolloClientInfo.setDc(dc);
    }

    public String getAppId() {
        return apolloClientInfo.getAppId();
    }

    public void setAppId(String appId) {
        this.apolloClientInfo.setAppId(appId);
    }

    public String getMetaServer() {
        return apolloClientInfo.getMetaServer();
    }

    public void setMetaServer(String metaServer) {
        this.apolloClientInfo.setMetaServer(metaServer);
    }

    public String getAccesskeySecret() {
        return apolloClientInfo.getAccesskeySecret();
    }

    public void setAccesskeySecret(String accesskeySecret) {
        this.apolloClientInfo.setAccesskeySecret(accesskeySecret);
    }

    public String getCachePath() {
        return this.apolloClientInfo.getCachePath();
    }

    public void setCachePath(String cachePath) {
        this.apolloClientInfo.setCachePath(cachePath);
    }

    public boolean isPropertyOrderEnabled() {
        return this.apolloClientInfo.isPropertyOrderEnabled();
    }

    public void setPropertyOrderEnabled(boolean propertyOrderEnabled) {
        this.apolloClientInfo.setPropertyOrderEnabled(propertyOrderEnabled);
    }

    public boolean isAutoUpdateInjected() {
        return this.apolloClientInfo.isAutoUpdateInjected();
    }

    public void setAutoUpdateInjected(boolean autoUpdateInjected) {
        this.apolloClientInfo.setAutoUpdateInjected(autoUpdateInjected);
    }

    public int getRefreshIntervalMinutes() {
        return this.apolloClientInfo.getRefreshIntervalMinutes();
    }

    public void setRefreshIntervalMinutes(int refreshIntervalMinutes) {
        this.apolloClientInfo.setRefreshIntervalMinutes(refreshIntervalMinutes);
    }

    public int getLoadQps() {
        return this.apolloClientInfo.getLoadQps();
    }

    public void setLoadQps(int loadQps) {
        this.apolloClientInfo.setLoadQps(loadQps);
    }

    public int getConnectTimeoutMills() {
        return this.apolloClientInfo.getConnectTimeoutMills();
    }

    public void setConnectTimeoutMills(int connectTimeoutMills) {
        this.apolloClientInfo.setConnectTimeoutMills(connectTimeoutMills);
    }

    public int getReadTimeoutMills() {
        return this.apolloClientInfo.getReadTimeoutMills();
    }

    public void setReadTimeoutMills(int readTimeoutMills) {
        this.apolloClientInfo.setReadTimeoutMills(readTimeoutMills);
    }

    public int getPollQps() {
        return this.apolloClientInfo.getPollQps();
    }

    public void setPollQps(int pollQps) {
        this.apolloClientInfo.setPollQps(pollQps);
    }

    public long getPollInitialDelayMills() {
        return this.apolloClientInfo.getPollInitialDelayMills();
    }

    public void setPollInitialDelayMills(long pollInitialDelayMills) {
        this.apolloClientInfo.setPollInitialDelayMills(pollInitialDelayMills);
    }

    public long getMaxCacheSize() {
        return this.apolloClientInfo.getMaxCacheSize();
    }

    public void setMaxCacheSize(long maxCacheSize) {
        this.apolloClientInfo.setMaxCacheSize(maxCacheSize);
    }

    public boolean isEagerLoadEnabled() {
        // Eager loading is stored on the bootstrap section, not on the top-level client info.
        return this.apolloClientInfo.getBootstrap().isEagerLoadEnabled();
    }

    public void setEagerLoadEnabled(boolean eagerLoadEnabled) {
        this.apolloClientInfo.getBootstrap().setEagerLoadEnabled(eagerLoadEnabled);
    }

    @Override
    public ApolloDataSource getObject() throws Exception {
        // Runs before the ApolloDataSource constructor, so the collected client settings are
        // applied through getEnvironment() before the data source is created.
        this.apolloClientInfo.appendApolloSystemProperties(getEnvironment());
        // Each call builds a new ApolloDataSource; nothing is cached here. The namespace comes
        // from getNamespace, so only the bootstrap's first namespace is used.
        return new ApolloDataSource(getNamespace(), flowRulesKey, defaultFlowRuleValue, converter);
    }

    @Override
    public Class<?> getObjectType() {
        // Reports the product type without creating one, so a caller can match this factory by
        // type before getObject runs.
        return ApolloDataSource.class;
    }

    public String getNamespace() {
        return this.apolloClientInfo.getBootstrap().firstNamespace();
    }

    /**
     * Hands the value to the bootstrap's addNamespace, while getObject reads firstNamespace. The
     * namespace actually used depends on which one the bootstrap keeps first.
     */
    public void setNamespace(String namespace) {
        this.apolloClientInfo.getBootstrap().addNamespace(namespace);
    }

    public String getFlowRulesKey() {
        return flowRulesKey;
    }

    public void setFlowRulesKey(String flowRulesKey) {
        // The key inside the namespace whose value holds the rules; getObject passes it unchanged
        // to ApolloDataSource.
        this.flowRulesKey = flowRulesKey;
    }

    public String getDefaultFlowRuleValue() {
        return defaultFlowRuleValue;
    }

    public void setDefaultFlowRuleValue(String defaultFlowRuleValue) {
        // Given to ApolloDataSource as the fallback rule text for when the key has no value.
        this.defaultFlowRuleValue = defaultFlowRuleValue;
    }


    public Converter getConverter() {
        return this.converter;
    }

    /**
     * Turns the raw rule text read from Apollo into rule objects; getObject passes it to
     * ApolloDataSource as the parser.
     */
    public void setConverter(Converter converter) {
        this.converter = converter;
    }

}
