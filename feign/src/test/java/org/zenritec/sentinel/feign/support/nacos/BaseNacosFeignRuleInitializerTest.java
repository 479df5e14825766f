/*
 * Starts a stub Nacos config server for each test and a Spring context holding a NacosDataSource
 * bean on DATA_ID in group "default". It then runs an initializer that scans the package holding
 * OrderClient and DisabledClient. With the rules key set, the local default degrade rules are
 * loaded into DegradeRuleManager, merged with the rule already in Nacos, and published back.
 * Without the key, nothing is published and the manager stays empty.
 */
package org.zenritec.sentinel.feign.support.nacos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource;
import com.alibaba.csp.sentinel.slots.block.AbstractRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.core.application.ApplicationInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelNacosDataSourceInfo;
import org.zenritec.sentinel.base.support.SentinelDataSourcesContext;
import org.zenritec.sentinel.feign.config.FeignSentinelConfigInfo;
import org.zenritec.stubs.nacos.NacosConfigServer;

class BaseNacosFeignRuleInitializerTest {

    /**
     * The data source bean, the publish call and the read-back all use this data id in group
     * "default".
     */
    private static final String DATA_ID = "shopsentinel-degrade-rules";

    /**
     * The application's part: where its Feign clients are declared.
     */
    static class Initializer extends BaseNacosFeignRuleInitializer {
        Initializer(FeignSentinelConfigInfo configInfo, ConfigurableApplicationContext context) {
            super(applicationInfo(), configInfo, context);
        }

        @Override
        protected boolean isFeignClientEnabled(Class<?> mainClass) {
            return true;
        }

        @Override
        protected String[] getFeignClientDeclaredPackages(Class<?> mainClass) {
            // This package holds DisabledClient and OrderClient, and only OrderClient's three
            // calls get rules.
            return new String[] {"org.zenritec.sentinel.feign.clients"};
        }
    }

    private NacosConfigServer nacos;
    private ConfigService configService;
    private GenericApplicationContext context;

    @BeforeEach
    void start() throws Exception {
        nacos = NacosConfigServer.start(0);
        // A separate Nacos client is used to publish the remote rule and read back what the
        // initializer published.
        configService = NacosFactory.createConfigService(nacos.getServerAddr());
        context = new GenericApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("orders.url", "http://orders.local")));
        // The bean name "degradeRules" is the data source name filed under the info key at the
        // start of the first test. The identity converter keeps the raw config text.
        context.registerBean("degradeRules", NacosDataSource.class,
                () -> new NacosDataSource<>(nacos.getServerAddr(), "default", DATA_ID, source -> source));
        context.refresh();
    }

    @AfterEach
    void stop() throws Exception {
        context.close();
        configService.shutDown();
        nacos.close();
        // Clears the static DegradeRuleManager so rules do not carry over between tests.
        DegradeRuleManager.loadRules(Collections.emptyList());
    }

    @Test
    void defaultDegradeRulesAreLoadedMergedAndPublished() throws Exception {
        SentinelNacosDataSourceInfo info = new SentinelNacosDataSourceInfo();
        info.setServerAddr(nacos.getServerAddr());
        // Files the info under "feign-degrade", the same key the config names below.
        SentinelDataSourcesContext.addDataSource("feign-degrade", info, "degradeRules", context.getBean(NacosDataSource.class));
        // Seeds Nacos with a rule for another resource, which must survive the merge.
        configService.publishConfig(DATA_ID, "default",
                JsonUtil.toJsonString(Collections.singletonList(new DegradeRule("GET:http://other/x").setCount(100))));
        FeignSentinelConfigInfo configInfo = new FeignSentinelConfigInfo();
        configInfo.getDegradeRule().setDefaultRulesDataSourceKey("feign-degrade");

        new Initializer(configInfo, context).run(null);

        Set<String> local = new HashSet<>(Arrays.asList("GET:http://orders.local/orders/{id}",
                "POST:http://orders.local/orders", "PUT:http://orders.local/orders"));
        // The manager holds only the local rules; the seeded remote rule is not among them.
        assertEquals(local, names(DegradeRuleManager.getRules()));
        // The test expects 0.8 as the slow ratio threshold of the default rules, and checks it on
        // the first one.
        assertEquals(0.8D, DegradeRuleManager.getRules().get(0).getSlowRatioThreshold());
        // The 3000 passed to getConfig is the read timeout in milliseconds.
        List<DegradeRule> published = JsonUtil.json2ListObject(configService.getConfig(DATA_ID, "default", 3000), DegradeRule.class);
        local.add("GET:http://other/x");
        // What is published is the three local rules plus the seeded remote one.
        assertEquals(local, names(published));
    }

    @Test
    void withoutTheKeyNothingIsPublished() throws Exception {
        new Initializer(new FeignSentinelConfigInfo(), context).run(null);

        // A null read means the initializer never published anything under DATA_ID.
        assertNull(configService.getConfig(DATA_ID, "default", 3000));
        assertTrue(DegradeRuleManager.getRules().isEmpty());
    }

    private static Set<String> names(List<DegradeRule> rules) {
        return rules.stream().map(AbstractRule::getResource).collect(Collectors.toSet());
    }

    private static ApplicationInfo applicationInfo() {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.setName("shop");
        return applicationInfo;
    }
}
