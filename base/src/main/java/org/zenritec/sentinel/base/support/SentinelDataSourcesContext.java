/*
 * Process-wide registry of Sentinel readable data sources and their configuration descriptions,
 * with separate maps for Apollo, file, Nacos and Redis. The static addDataSource picks the target
 * maps by runtime type and stores through the instance add methods, and the static acquire methods
 * read back through the matching getters. The single instance lives in a holder class and is
 * created the first time getInstance runs. Every add uses putIfAbsent, so the first entry under a
 * key stays and later duplicates are dropped without notice.
 */
package org.zenritec.sentinel.base.support;

import com.alibaba.csp.sentinel.datasource.FileRefreshableDataSource;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;
import com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource;
import com.alibaba.csp.sentinel.datasource.redis.RedisDataSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.sdk.toolkit.util.StringUtil;
import org.zenritec.sentinel.base.datasource.DataSourceType;
import org.zenritec.sentinel.base.datasource.model.AbstractDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelApolloDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelFileDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelNacosDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelRedisDataSourceInfo;

public abstract class SentinelDataSourcesContext {
    private static Logger log = SmartSlf4jLoggerFactory.getLogger(SentinelDataSourcesContext.class);

    private volatile Object apolloDataSourceLock = new Object();

    private volatile Object fileDataSourceLock = new Object();

    private volatile Object nacosDataSourceLock = new Object();

    private volatile Object redisDataSourceLock = new Object();

    /**
     * Data sources are keyed by the name given at registration, with one map per source kind.
     */
    private volatile Map<String, ApolloDataSource> apolloDataSourceMap = new ConcurrentHashMap<>();

    private volatile Map<String, FileRefreshableDataSource> fileDataSourceMap = new ConcurrentHashMap<>();

    private volatile Map<String, NacosDataSource> nacosDataSourceMap = new ConcurrentHashMap<>();

    private volatile Map<String, RedisDataSource> redisDataSourceMap = new ConcurrentHashMap<>();

    /**
     * Descriptions are keyed by obtainDataSourceInfoKey of the configuration name and source type;
     * for example, config name "flow" with an Apollo description is stored as "flow-apollo".
     */
    private volatile Map<String, SentinelApolloDataSourceInfo> apolloDataSourceInfoMap = new ConcurrentHashMap<>();

    private volatile Map<String, SentinelFileDataSourceInfo> fileDataSourceInfoMap = new ConcurrentHashMap<>();

    private volatile Map<String, SentinelNacosDataSourceInfo> nacosDataSourceInfoMap = new ConcurrentHashMap<>();

    private volatile Map<String, SentinelRedisDataSourceInfo> redisDataSourceInfoMap = new ConcurrentHashMap<>();

    /**
     * Private, so only the holder's anonymous subclass creates the instance. That subclass is
     * needed because the class is abstract.
     */
    private SentinelDataSourcesContext() {
        super();
    }

    /**
     * An existing entry under the same name is kept. A null name or source makes ConcurrentHashMap
     * throw NullPointerException.
     */
    public SentinelDataSourcesContext addApolloDataSource(String name, ApolloDataSource apolloDataSource) {
        apolloDataSourceMap.putIfAbsent(name, apolloDataSource);
        return this;
    }

    public SentinelDataSourcesContext addFileDataSource(String name,
                                                        FileRefreshableDataSource fileRefreshableDataSource) {
        fileDataSourceMap.putIfAbsent(name, fileRefreshableDataSource);
        return this;
    }

    public SentinelDataSourcesContext addNacosDataSource(String name, NacosDataSource nacosDataSource) {
        nacosDataSourceMap.putIfAbsent(name, nacosDataSource);
        return this;
    }

    public SentinelDataSourcesContext addRedisDataSource(String name, RedisDataSource redisDataSource) {
        redisDataSourceMap.putIfAbsent(name, redisDataSource);
        return this;
    }

    /**
     * Returns null when nothing was registered under the name, and throws NullPointerException for
     * a null name.
     */
    public ApolloDataSource getApolloDataSource(String name) {
        return apolloDataSourceMap.get(name);
    }

    public FileRefreshableDataSource getFileDataSource(String name) {
        return fileDataSourceMap.get(name);
    }

    public NacosDataSource getNacosDataSource(String name) {
        return nacosDataSourceMap.get(name);
    }

    public RedisDataSource getRedisDataSource(String name) {
        return redisDataSourceMap.get(name);
    }

    public SentinelDataSourcesContext addApolloDataSourceInfo(String dataSourceConfigName,
                                                              SentinelApolloDataSourceInfo dataSourceInfo) {
        // The type part of the key comes from the description itself, while
        // getApolloDataSourceInfo always uses DataSourceType.apollo. A lookup therefore finds this
        // entry only when the description reports the apollo type. The same holds for the other
        // three kinds.
        apolloDataSourceInfoMap
                .putIfAbsent(obtainDataSourceInfoKey(dataSourceConfigName, dataSourceInfo.getDataSourceType()),
                        dataSourceInfo);
        return this;
    }

    public SentinelDataSourcesContext addFileDataSourceInfo(String dataSourceConfigName, SentinelFileDataSourceInfo dataSourceInfo) {
        fileDataSourceInfoMap
                .putIfAbsent(obtainDataSourceInfoKey(dataSourceConfigName, dataSourceInfo.getDataSourceType()), dataSourceInfo);
        return this;
    }

    public SentinelDataSourcesContext addNacosDataSourceInfo(String dataSourceConfigName, SentinelNacosDataSourceInfo dataSourceInfo) {
        nacosDataSourceInfoMap
                .putIfAbsent(obtainDataSourceInfoKey(dataSourceConfigName, dataSourceInfo.getDataSourceType()), dataSourceInfo);
        return this;
    }

    public SentinelDataSourcesContext addRedisDataSourceInfo(String dataSourceConfigName, SentinelRedisDataSourceInfo dataSourceInfo) {
        redisDataSourceInfoMap
                .putIfAbsent(obtainDataSourceInfoKey(dataSourceConfigName, dataSourceInfo.getDataSourceType()), dataSourceInfo);
        return this;
    }

    public SentinelApolloDataSourceInfo getApolloDataSourceInfo(String dataSourceConfigName) {
        // For config name "flow", this reads key "flow-apollo".
        return apolloDataSourceInfoMap.get(obtainDataSourceInfoKey(dataSourceConfigName, DataSourceType.apollo));
    }

    public SentinelFileDataSourceInfo getFileDataSourceInfo(String dataSourceConfigName) {
        return fileDataSourceInfoMap.get(obtainDataSourceInfoKey(dataSourceConfigName, DataSourceType.file));
    }

    public SentinelNacosDataSourceInfo getNacosDataSourceInfo(String dataSourceConfigName) {
        return nacosDataSourceInfoMap.get(obtainDataSourceInfoKey(dataSourceConfigName, DataSourceType.nacos));
    }

    public SentinelRedisDataSourceInfo getRedisDataSourceInfo(String dataSourceConfigName) {
        return redisDataSourceInfoMap.get(obtainDataSourceInfoKey(dataSourceConfigName, DataSourceType.redis));
    }

    private String obtainDataSourceInfoKey(String dataSourceConfigName, DataSourceType type) {
        // Joins the name and the enum constant name with a hyphen, so ("flow", nacos) gives
        // "flow-nacos". A null name gives "null-nacos" instead of failing.
        return String.format("%s-%s", dataSourceConfigName, type.name());
    }

    public static void addDataSource(String dataSourceConfigName, AbstractDataSourceInfo dataSourceInfo,
                                     String name, ReadableDataSource dataSource) {
        // A blank name or null source ends the whole call, so the description is not stored
        // either.
        if (StringUtil.isBlank(name) || null == dataSource) {
            return;
        }

        SentinelDataSourcesContext instance = SentinelDataSourcesContext.getInstance();
        // Dispatches on runtime class. A source of any other kind is only logged, and the
        // description below is still stored.
        if (dataSource instanceof ApolloDataSource) {
            instance.addApolloDataSource(name, (ApolloDataSource) dataSource);
        } else if (dataSource instanceof FileRefreshableDataSource) {
            instance.addFileDataSource(name, (FileRefreshableDataSource) dataSource);
        } else if (dataSource instanceof NacosDataSource) {
            instance.addNacosDataSource(name, (NacosDataSource) dataSource);
        } else if (dataSource instanceof RedisDataSource) {
            instance.addRedisDataSource(name, (RedisDataSource) dataSource);
        } else {
            log.warn("Unsupported sentinel data source implementation '{}' .", dataSource.getClass().getCanonicalName());
        }

        // Descriptions are stored only under a non-blank configuration name.
        if (StringUtil.isBlank(dataSourceConfigName) || null == dataSourceInfo) {
            return;
        }

        // Matched separately from the source, so the description's kind decides its map even if it
        // differs from the source's kind.
        if (dataSourceInfo instanceof SentinelApolloDataSourceInfo) {
            instance.addApolloDataSourceInfo(dataSourceConfigName, (SentinelApolloDataSourceInfo) dataSourceInfo);
        } else if (dataSourceInfo instanceof SentinelFileDataSourceInfo) {
            instance.addFileDataSourceInfo(dataSourceConfigName, (SentinelFileDataSourceInfo) dataSourceInfo);
        } else if (dataSourceInfo instanceof SentinelNacosDataSourceInfo) {
            instance.addNacosDataSourceInfo(dataSourceConfigName, (SentinelNacosDataSourceInfo) dataSourceInfo);
        } else if (dataSourceInfo instanceof SentinelRedisDataSourceInfo) {
            instance.addRedisDataSourceInfo(dataSourceConfigName, (SentinelRedisDataSourceInfo) dataSourceInfo);
        } else {
            log.warn("Unsupported sentinel data source config implementation '{}' .",
                    dataSourceInfo.getClass().getCanonicalName());
        }

    }

    /**
     * Static entry points for callers, since getInstance is private. Each returns null when
     * nothing matches.
     */
    public static ApolloDataSource acquireApolloDataSource(String name) {
        return getInstance().getApolloDataSource(name);
    }

    public static FileRefreshableDataSource acquireFileDataSource(String name) {
        return getInstance().getFileDataSource(name);
    }

    public static NacosDataSource acquireNacosDataSource(String name) {
        return getInstance().getNacosDataSource(name);
    }

    public static RedisDataSource acquireRedisDataSource(String name) {
        return getInstance().getRedisDataSource(name);
    }

    public static SentinelApolloDataSourceInfo acquireApolloDataSourceInfo(String dataSourceConfigName) {
        return getInstance().getApolloDataSourceInfo(dataSourceConfigName);
    }

    public static SentinelFileDataSourceInfo acquireFileDataSourceInfo(String dataSourceConfigName) {
        return getInstance().getFileDataSourceInfo(dataSourceConfigName);
    }

    public static SentinelNacosDataSourceInfo acquireNacosDataSourceInfo(String dataSourceConfigName) {
        return getInstance().getNacosDataSourceInfo(dataSourceConfigName);
    }

    public static SentinelRedisDataSourceInfo acquireRedisDataSourceInfo(String dataSourceConfigName) {
        return getInstance().getRedisDataSourceInfo(dataSourceConfigName);
    }

    /**
     * Reading the holder's field triggers its class initialization. The JVM runs that only once,
     * even when the first calls arrive concurrently.
     */
    private static final SentinelDataSourcesContext getInstance() {
        return SentinelDataSourcesHolder.INSTANCE;
    }


    private static class SentinelDataSourcesHolder {
        /**
         * Empty anonymous subclass, needed only because SentinelDataSourcesContext is abstract.
         */
        private static final SentinelDataSourcesContext INSTANCE = new SentinelDataSourcesContext() {
        };
    }

}
