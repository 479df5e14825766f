/*
 * Exercises the Apollo data source factory bean and ApolloDataSourceInfo against the embedded
 * Apollo server. The first test builds two data sources through one helper, one on a key the
 * server serves and one on a key it lacks, and checks the loaded rules and the Apollo client
 * system properties left behind. The second checks how the info copies its settings into Apollo
 * client properties, with and without replacing present keys, and that SentinelDataSourcesContext
 * files it by rule type.
 */
package org.zenritec.sentinel.apollo.datasource.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.core.env.StandardEnvironment;
import org.zenritec.sentinel.apollo.EmbeddedApolloServer;
import org.zenritec.sentinel.apollo.config.ApolloDataSourceInfo;
import org.zenritec.sentinel.base.datasource.converter.JsonSentinelDataSourceConverter;
import org.zenritec.sentinel.base.support.SentinelDataSourcesContext;

@ExtendWith(EmbeddedApolloServer.class)
class ApolloDataSourceTest {

    @Test
    @SuppressWarnings("unchecked")
    void factoryBeanMakesAnApolloDataSourceOfItsSettings() throws Exception {
        // getObject builds an ApolloDataSource over the namespace and key, turning the text into
        // FlowRule lists with the JSON converter.
        ApolloDataSource<List<FlowRule>> dataSource = factoryBean("sentinel-flow-rules").getObject();
        // For a key the namespace lacks, the data source falls back to the default rule value, so
        // one rule on "/fallback" is loaded.
        ApolloDataSource<List<FlowRule>> absentKey = factoryBean("sentinel-other-rules").getObject();

        // The server's value under sentinel-flow-rules is expected to hold two flow rules.
        assertEquals(2, dataSource.loadConfig().size());
        assertEquals("/fallback", absentKey.loadConfig().get(0).getResource());
        // Building the data source also sets the Apollo client's app.id and bootstrap namespace
        // system properties from the factory bean's settings.
        assertEquals("shop", System.getProperty("app.id"));
        assertEquals("PLATFORM.SENTINEL.sentinel-demo", System.getProperty("apollo.bootstrap.namespaces"));
    }

    @Test
    void infoWritesItsSetSettingsUnderTheApolloClientKeysAndIsFiledAsAnApolloInfo() {
        ApolloDataSourceInfo info = new ApolloDataSourceInfo();
        info.setAppId("shop");
        info.setMetaServer("http://localhost:8080");
        info.setConnectTimeoutMills(500);
        info.setEagerLoadEnabled(true);
        Properties properties = new Properties();
        properties.setProperty("app.id", "kept");

        // With false, keys already present keep their value, so app.id stays "kept", while absent
        // keys are added; numbers and booleans are written as strings.
        info.appendApolloProperties(new StandardEnvironment(), properties, false);
        assertEquals("kept", properties.getProperty("app.id"));
        assertEquals("http://localhost:8080", properties.getProperty("apollo.meta"));
        assertEquals("500", properties.getProperty("apollo.connectTimeout"));
        assertEquals("true", properties.getProperty("apollo.bootstrap.eagerLoad.enabled"));
        // An unset env is not written at all.
        assertFalse(properties.containsKey("env"));

        // The two-argument form replaces the present app.id with the info's "shop".
        info.appendApolloProperties(new StandardEnvironment(), properties);
        assertEquals("shop", properties.getProperty("app.id"));

        // Registration is keyed by rule type and bean name; an identity converter suffices because
        // only the registration is checked.
        SentinelDataSourcesContext.addDataSource("flow", info, "apolloDs", new ApolloDataSource<>(
                "PLATFORM.SENTINEL.sentinel-demo", "sentinel-flow-rules", "[]", source -> source));
        // The lookup by rule type must return the very instance that was added.
        assertSame(info, SentinelDataSourcesContext.acquireApolloDataSourceInfo("flow"));
    }

    /**
     * Only the rules key differs between calls; the default value yields the one-rule "/fallback"
     * list when the key is absent.
     */
    private static SentinelApolloDataSourceFactoryBean factoryBean(String flowRulesKey) {
        SentinelApolloDataSourceFactoryBean factoryBean = new SentinelApolloDataSourceFactoryBean();
        factoryBean.setEnvironment(new StandardEnvironment());
        factoryBean.setAppId("shop");
        factoryBean.setNamespace("PLATFORM.SENTINEL.sentinel-demo");
        factoryBean.setFlowRulesKey(flowRulesKey);
        factoryBean.setDefaultFlowRuleValue("[{\"resource\":\"/fallback\",\"count\":5}]");
        factoryBean.setConverter(new JsonSentinelDataSourceConverter<>(new ObjectMapper(), FlowRule.class));
        return factoryBean;
    }
}
