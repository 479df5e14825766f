/*
 * Keeps Sentinel degrade rules for Feign calls in a Nacos config entry, reading them as JSON and
 * publishing local rules back. The constructor enables the repository only when the Spring context
 * holds NacosDataSource beans, and then calls initRulesRepository. That method resolves the data
 * source info, data id, group and a ConfigService, and turns the repository off if any step fails.
 * getRulesConfig, fetchRemoteDegradeRules and pushRules all check that flag before touching Nacos.
 */
package org.zenritec.sentinel.feign.support.nacos;

import com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource;
import com.alibaba.csp.sentinel.log.RecordLog;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.ConfigType;
import com.alibaba.nacos.api.exception.NacosException;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.context.ConfigurableApplicationContext;
import org.zenritec.commons.util.Colls;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.commons.util.spring.Springs;
import org.zenritec.core.application.ApplicationInfo;
import org.zenritec.sdk.toolkit.util.ObjectUtil;
import org.zenritec.sdk.toolkit.util.lang.StringUtil;
import org.zenritec.sentinel.base.datasource.model.SentinelNacosDataSourceInfo;
import org.zenritec.sentinel.base.support.SentinelDataSourcesContext;
import org.zenritec.sentinel.feign.config.FeignSentinelConfigInfo;
import org.zenritec.sentinel.feign.support.FeignRuleInitializer;

public abstract class BaseNacosFeignRuleInitializer extends FeignRuleInitializer {

    /**
     * Starts as whether any NacosDataSource bean exists, then initRulesRepository may set it to
     * false. Every remote read or write is skipped while it is false.
     */
    private boolean rulesRepositoryEnabled;
    /**
     * Written only by compareAndSet from null, so a repeated initRulesRepository call keeps the
     * first data source info.
     */
    private AtomicReference<SentinelNacosDataSourceInfo> sentinelNacosDataSourceInfoRef = new AtomicReference<>();
    private AtomicReference<ConfigService> configServiceRef = new AtomicReference<>();
    private String dataId;
    private String groupId;

    protected BaseNacosFeignRuleInitializer(ApplicationInfo applicationInfo, FeignSentinelConfigInfo feignSentinelConfigInfo, ConfigurableApplicationContext applicationContext) {
        super(applicationInfo, feignSentinelConfigInfo,applicationContext);
        // An empty bean map leaves the repository disabled, and initRulesRepository is never run,
        // so dataId, groupId and the ConfigService stay null.
        this.rulesRepositoryEnabled = Colls.notEmptyMap(Springs.getBeansMap(this.getApplicationContext(), NacosDataSource.class));
        if (isRulesRepositoryEnabled()) {
            initRulesRepository();
        }
    }

    @Override
    protected boolean isRulesRepositoryEnabled() {
        return rulesRepositoryEnabled;
    }

    @Override
    public String getRulesConfig() {
        if (!isRulesRepositoryEnabled()) {
            return null;
        }
        try {
            // Waits up to getFetchRulesTimeoutMills for the config text. A NacosException returns
            // null, the same value as a disabled repository.
            return getConfigService().getConfig(getDataId(), getGroupId(), getFetchRulesTimeoutMills());
        } catch (NacosException e) {
            logger.error("NacosService publish failed.", e);
            return null;
        }
    }

    @Override
    public FeignRuleInitializer pushRules(List<DegradeRule> localDegradeRuleList) {
        // Nothing is published when the repository is disabled or the list is empty, and the
        // publish result is dropped. The same instance is returned either way, so calls can be
        // chained.
        if (isRulesRepositoryEnabled() && !Colls.emptyColl(localDegradeRuleList)) {
            String ruleContent = JsonUtil.toJsonString(localDegradeRuleList);
            publish(getDataId(), getGroupId(), ruleContent, ConfigType.JSON.getType());
            return this;
        }
        return this;
    }

    @Override
    protected void initRulesRepository() {
        // trimToNull makes a whitespace-only key count as missing, which disables the repository.
        String defaultDegradeRulesDataSourceKey = StringUtil.trimToNull(getDegradeDefaultRulesDataSourceKey());
        if (null == defaultDegradeRulesDataSourceKey) {
            this.rulesRepositoryEnabled = false;
            return;
        }
        SentinelNacosDataSourceInfo sentinelNacosDataSourceInfo = SentinelDataSourcesContext.acquireNacosDataSourceInfo(defaultDegradeRulesDataSourceKey);
        if (null == sentinelNacosDataSourceInfo) {
            this.rulesRepositoryEnabled = false;
            return;
        }
        this.sentinelNacosDataSourceInfoRef.compareAndSet(null, sentinelNacosDataSourceInfo);
        // A dataId or groupId set on the data source wins, and the defaults apply only when that
        // value is null.
        this.dataId = (String) ObjectUtil.defaultIfNull(getSentinelNacosDataSourceInfo().getDataId(), obtainDefaultDataId());
        this.groupId = (String) ObjectUtil.defaultIfNull(getSentinelNacosDataSourceInfo().getGroupId(), obtainDefaultGroupId());
        Properties nacosProperties = getSentinelNacosDataSourceInfo().toNacosConfigProperties();
        try {
            // If createConfigService throws, the flag is cleared and a warning is logged, so
            // getConfigService keeps returning null.
            this.configServiceRef.compareAndSet(null, NacosFactory.createConfigService(nacosProperties));
            this.rulesRepositoryEnabled = true;
        } catch (Exception e) {
            this.rulesRepositoryEnabled = false;
            RecordLog.warn("[Sentinel Feign Rules] Error occurred when initializing Nacos ConfigService", e);
        }
    }

    @Override
    protected List<DegradeRule> fetchRemoteDegradeRules() {
        // Parses the JSON text from getRulesConfig into DegradeRule objects.
        return JsonUtil.json2ListObject(this.getRulesConfig(), DegradeRule.class);
    }

    protected final SentinelNacosDataSourceInfo getSentinelNacosDataSourceInfo() {
        return this.sentinelNacosDataSourceInfoRef.get();
    }

    protected final ConfigService getConfigService() {
        return this.configServiceRef.get();
    }

    protected final String getDataId() {
        return this.dataId;
    }

    protected final String getGroupId() {
        return this.groupId;
    }

    private String obtainDefaultDataId() {
        // No separator is added, so an app name of "order" gives "ordersentinel-degrade-rules".
        return getAppName() + "sentinel-degrade-rules";
    }

    private String obtainDefaultGroupId() {
        // A null app group falls back to the group "default".
        return (String) ObjectUtil.defaultIfNull(getAppGroup(), "default");
    }

    private Boolean publish(String dataId, String group, String content, String type) {
        try {
            // Returns the success flag from Nacos. A NacosException is logged and reported as
            // false.
            return getConfigService().publishConfig(dataId, group, content, type);
        } catch (NacosException e) {
            logger.error("NacosService publish e:{}", e);
            return false;
        }
    }

}
