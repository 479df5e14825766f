/*
 * Boots a minimal non-web Spring Boot application against the embedded Apollo server. It checks
 * that the listener Boot runs publishes, for each of the five rule types, the Apollo rule key,
 * namespace and rule type as system properties, and hands the dashboard address to Sentinel.
 */
package org.zenritec.sentinel.apollo.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.transport.config.TransportConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.zenritec.sentinel.apollo.EmbeddedApolloServer;

@ExtendWith(EmbeddedApolloServer.class)
class SentinelApolloConfigurerListenerTest {

    @Configuration
    static class Application {
    }

    @Test
    void springBootRunsTheListenerWhichPreparesRulesAndDashboard() {
        // Pairs of rule type and the Apollo key its rules are expected under.
        String[][] rules = {
                {"flow", "sentinel-flow-rules"}, {"degrade", "sentinel-degrade-rules"},
                {"authority", "sentinel-authority-rules"}, {"system", "sentinel-system-rules"},
                {"param-flow", "sentinel-param-flow-rules"}};
        SpringApplication application = new SpringApplication(Application.class);
        // NONE keeps Boot from starting a web server, so only the listener's work is under test.
        application.setWebApplicationType(WebApplicationType.NONE);
        try (ConfigurableApplicationContext context =
                     application.run("--spring.application.name=shop", "--sentinel.dashboard.host=127.0.0.1:8858")) {
            for (String[] rule : rules) {
                // Keys are built as "." + type + ".apollo.<name>", so for flow
                // ".flow.apollo.flowRulesKey" must hold "sentinel-flow-rules" and
                // ".flow.apollo.namespaceName" must hold "PLATFORM.SENTINEL.shop".
                assertEquals(rule[1], System.getProperty("." + rule[0] + ".apollo.flowRulesKey"));
                assertEquals("PLATFORM.SENTINEL.shop", System.getProperty("." + rule[0] + ".apollo.namespaceName"));
                assertEquals(rule[0], System.getProperty("." + rule[0] + ".apollo.rule-type"));
            }
            assertEquals("127.0.0.1:8858", SentinelConfig.getConfig(TransportConfig.CONSOLE_SERVER));
        }
    }
}
