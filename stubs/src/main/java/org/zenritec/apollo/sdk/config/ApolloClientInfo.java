/* Stand-in for the maker's library (org.zenritec.apollo.sdk): the Apollo client settings, written under the client's own keys. */
package org.zenritec.apollo.sdk.config;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.springframework.core.env.Environment;

public class ApolloClientInfo {

    /**
     * Settings by the Apollo client's key; a setting that was never set is absent.
     */
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Bootstrap bootstrap = new Bootstrap();

    public String getEnv() {
        return (String) settings.get("env");
    }

    public void setEnv(String env) {
        settings.put("env", env);
    }

    public String getDc() {
        return (String) settings.get("idc");
    }

    public void setDc(String dc) {
        settings.put("idc", dc);
    }

    public String getAppId() {
        return (String) settings.get("app.id");
    }

    public void setAppId(String appId) {
        settings.put("app.id", appId);
    }

    public String getMetaServer() {
        return (String) settings.get("apollo.meta");
    }

    public void setMetaServer(String metaServer) {
        settings.put("apollo.meta", metaServer);
    }

    public String getAccesskeySecret() {
        return (String) settings.get("apollo.accesskey.secret");
    }

    public void setAccesskeySecret(String accesskeySecret) {
        settings.put("apollo.accesskey.secret", accesskeySecret);
    }

    public String getCachePath() {
        return (String) settings.get("apollo.cacheDir");
    }

    public void setCachePath(String cachePath) {
        settings.put("apollo.cacheDir", cachePath);
    }

    public boolean isPropertyOrderEnabled() {
        return (Boolean) settings.getOrDefault("apollo.property.order.enable", false);
    }

    public void setPropertyOrderEnabled(boolean propertyOrderEnabled) {
        settings.put("apollo.property.order.enable", propertyOrderEnabled);
    }

    public boolean isAutoUpdateInjected() {
        return (Boolean) settings.getOrDefault("apollo.autoUpdateInjectedSpringProperties", true);
    }

    public void setAutoUpdateInjected(boolean autoUpdateInjected) {
        settings.put("apollo.autoUpdateInjectedSpringProperties", autoUpdateInjected);
    }

    public int getRefreshIntervalMinutes() {
        return (Integer) settings.getOrDefault("apollo.refreshInterval", 5);
    }

    public void setRefreshIntervalMinutes(int refreshIntervalMinutes) {
        settings.put("apollo.refreshInterval", refreshIntervalMinutes);
    }

    public int getLoadQps() {
        return (Integer) settings.getOrDefault("apollo.loadConfigQPS", 2);
    }

    public void setLoadQps(int loadQps) {
        settings.put("apollo.loadConfigQPS", loadQps);
    }

    public int getConnectTimeoutMills() {
        return (Integer) settings.getOrDefault("apollo.connectTimeout", 1000);
    }

    public void setConnectTimeoutMills(int connectTimeoutMills) {
        settings.put("apollo.connectTimeout", connectTimeoutMills);
    }

    public int getReadTimeoutMills() {
        return (Integer) settings.getOrDefault("apollo.readTimeout", 5000);
    }

    public void setReadTimeoutMills(int readTimeoutMills) {
        settings.put("apollo.readTimeout", readTimeoutMills);
    }

    public int getPollQps() {
        return (Integer) settings.getOrDefault("apollo.longPollQPS", 2);
    }

    public void setPollQps(int pollQps) {
        settings.put("apollo.longPollQPS", pollQps);
    }

    public long getPollInitialDelayMills() {
        return (Long) settings.getOrDefault("apollo.longPollingInitialDelayInMills", 2000L);
    }

    public void setPollInitialDelayMills(long pollInitialDelayMills) {
        settings.put("apollo.longPollingInitialDelayInMills", pollInitialDelayMills);
    }

    public long getMaxCacheSize() {
        return (Long) settings.getOrDefault("apollo.configCacheSize", 500L);
    }

    public void setMaxCacheSize(long maxCacheSize) {
        settings.put("apollo.configCacheSize", maxCacheSize);
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    public void appendApolloSystemProperties(Environment environment) {
        appendApolloProperties(environment, System.getProperties(), true);
    }

    /**
     * Writes each setting that is set under the Apollo client's key, replacing a value already
     * there only when forceToCover. Placeholders are resolved against the environment.
     */
    public void appendApolloProperties(Environment environment, Properties properties, boolean forceToCover) {
        Map<String, Object> all = new LinkedHashMap<>(settings);
        all.putAll(bootstrap.settings());
        all.forEach((key, value) -> {
            if (null != value && (forceToCover || !properties.containsKey(key))) {
                String text = String.valueOf(value);
                properties.setProperty(key, null == environment ? text : environment.resolvePlaceholders(text));
            }
        });
    }

    @Override
    public int hashCode() {
        return Objects.hash(settings, bootstrap);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ApolloClientInfo)) {
            return false;
        }
        ApolloClientInfo other = (ApolloClientInfo) obj;
        return settings.equals(other.settings) && bootstrap.equals(other.bootstrap);
    }

    @Override
    public String toString() {
        return "ApolloClientInfo [settings=" + settings + ", bootstrap=" + bootstrap + "]";
    }

    public static class Bootstrap {

        private Boolean eagerLoadEnabled;
        private final Set<String> namespaces = new LinkedHashSet<>();

        public boolean isEagerLoadEnabled() {
            return Boolean.TRUE.equals(eagerLoadEnabled);
        }

        public void setEagerLoadEnabled(boolean eagerLoadEnabled) {
            this.eagerLoadEnabled = eagerLoadEnabled;
        }

        public void addNamespace(String namespace) {
            if (null != namespace) {
                namespaces.add(namespace);
            }
        }

        public String firstNamespace() {
            return namespaces.isEmpty() ? null : namespaces.iterator().next();
        }

        Map<String, Object> settings() {
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("apollo.bootstrap.eagerLoad.enabled", eagerLoadEnabled);
            settings.put("apollo.bootstrap.namespaces", namespaces.isEmpty() ? null : String.join(",", namespaces));
            return settings;
        }

        @Override
        public int hashCode() {
            return Objects.hash(eagerLoadEnabled, namespaces);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Bootstrap)) {
                return false;
            }
            Bootstrap other = (Bootstrap) obj;
            return Objects.equals(eagerLoadEnabled, other.eagerLoadEnabled) && namespaces.equals(other.namespaces);
        }

        @Override
        public String toString() {
            return "Bootstrap [eagerLoadEnabled=" + eagerLoadEnabled + ", namespaces=" + namespaces + "]";
        }
    }
}
