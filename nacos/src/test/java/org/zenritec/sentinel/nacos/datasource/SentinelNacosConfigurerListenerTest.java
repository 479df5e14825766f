/*
 * Checks that the listener writes three system properties for each of five Sentinel rule types
 * (the data id, the namespace and the rule type) and passes the dashboard address to
 * SentinelConfig. The first test runs this through Spring Boot, and the other tests cover the
 * adaptor with a prefix, the default dashboard address and a Spring Cloud bootstrap environment.
 * All of this is JVM-wide state, so it is reset before each test.
 */
package org.zenritec.sentinel.nacos.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.transport.config.TransportConfig;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

class SentinelNacosConfigurerListenerTest {

    /**
     * Each pair is a rule type and the Nacos data id expected for it; with no prefix the keys
     * start with a bare dot, as in ".flow.nacos.flowRulesKey".
     */
    private static final String[][] RULES = {
            {"flow", "sentinel-flow-rules"}, {"degrade", "sentinel-degrade-rules"},
            {"authority", "sentinel-authority-rules"}, {"system", "sentinel-system-rules"},
            {"param-flow", "sentinel-param-flow-rules"}};

    /**
     * Empty on purpose: nothing here registers the listener, so the first test only passes if
     * Spring Boot finds the listener itself.
     */
    @Configuration
    static class Application {
    }

    @BeforeEach
    void clearSystemProperties() {
        SentinelConfig.removeConfig(TransportConfig.CONSOLE_SERVER);
        // Only the flow key is cleared, because it is the one the bootstrap test asserts to be
        // null.
        System.clearProperty(".flow.nacos.flowRulesKey");
    }

    @Test
    void springBootRunsTheListenerWhichPreparesRulesAndDashboard() {
        SpringApplication application = new SpringApplication(Application.class);
        // No web server is needed to reach the environment-prepared stage.
        application.setWebApplicationType(WebApplicationType.NONE);
        try (ConfigurableApplicationContext context =
                     application.run("--spring.application.name=shop", "--sentinel.dashboard.host=127.0.0.1:8858")) {
            for (String[] rule : RULES) {
                assertEquals(rule[1], System.getProperty("." + rule[0] + ".nacos.flowRulesKey"));
                // The namespace is "PLATFORM.SENTINEL." followed by spring.application.name, here
                // "shop".
                assertEquals("PLATFORM.SENTINEL.shop", System.getProperty("." + rule[0] + ".nacos.namespaceName"));
                assertEquals(rule[0], System.getProperty("." + rule[0] + ".nacos.rule-type"));
            }
            assertEquals("127.0.0.1:8858", SentinelConfig.getConfig(TransportConfig.CONSOLE_SERVER));
        }
    }

    @Test
    void adaptorWithPrefixAndAppNameWritesPrefixedKeysAndItsOwnAppName() {
        StandardEnvironment environment = environment("application", "shop");

        // The adaptor's own name "orders" wins over the environment's "shop", and the prefix
        // "app.ds" turns each key into, for example, "app.ds.degrade.nacos.namespaceName".
        new NacosDataSourceAdaptor("orders", "app.ds").adapt(environment);

        assertEquals("PLATFORM.SENTINEL.orders", System.getProperty("app.ds.degrade.nacos.namespaceName"));
        assertEquals("sentinel-param-flow-rules", System.getProperty("app.ds.param-flow.nacos.flowRulesKey"));
    }

    @Test
    void withoutDashboardSettingsTheDefaultAddressIsHandedOn() {
        new SentinelNacosConfigurerListener(null, null).environmentPrepared(environment("application", "shop"));

        assertEquals("http://localhost:8088", SentinelConfig.getConfig(TransportConfig.CONSOLE_SERVER));
    }

    @Test
    void springCloudBootstrapEnvironmentIsNotPrepared() {
        // A property source named "bootstrap" marks the Spring Cloud bootstrap environment, which
        // the listener leaves alone, so neither the dashboard nor the rule keys get set.
        new SentinelNacosConfigurerListener(null, null).environmentPrepared(environment("bootstrap", "shop"));

        assertNull(SentinelConfig.getConfig(TransportConfig.CONSOLE_SERVER));
        assertNull(System.getProperty(".flow.nacos.flowRulesKey"));
    }

    /**
     * Builds an environment whose first property source has the given name and holds only
     * spring.application.name.
     */
    private static StandardEnvironment environment(String propertySourceName, String springName) {
        StandardEnvironment environment = new StandardEnvironment();
        environment.getPropertySources().addFirst(new MapPropertySource(propertySourceName,
                Collections.singletonMap("spring.application.name", springName)));
        return environment;
    }
}
