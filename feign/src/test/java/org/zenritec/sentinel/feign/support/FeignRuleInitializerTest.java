/*
 * Runs a test subclass of FeignRuleInitializer inside a Spring context and scans this test's
 * package for Feign clients. The subclass captures the rules passed to pushRules instead of
 * publishing them. One test checks that each client method gets a default degrade rule named after
 * its call. The other checks that a remote rule for the same resource takes that default's place.
 */
package org.zenritec.sentinel.feign.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.csp.sentinel.slots.block.AbstractRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.degrade.circuitbreaker.CircuitBreakerStrategy;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.zenritec.core.application.ApplicationInfo;
import org.zenritec.sentinel.feign.config.FeignSentinelConfigInfo;

class FeignRuleInitializerTest {

    @FeignClient("stock")
    interface StockClient {
        @GetMapping(path = "/stock")
        String stock();

        @PostMapping
        String reserve();
    }

    @FeignClient(name = "prices", url = "http://prices.local")
    interface PriceClient {
        @GetMapping("/prices")
        String prices();
    }

    @FeignClient(name = "orders", url = "${orders.url}")
    interface OrderClient {
        @GetMapping("/orders")
        String orders();
    }

    /**
     * The application's bean: Spring hands it the context, and the remote rules are given here.
     */
    static class Initializer extends FeignRuleInitializer {
        private List<DegradeRule> remote = Collections.emptyList();
        /**
         * Stays null until run reaches pushRules; the test reads it afterwards.
         */
        private List<DegradeRule> pushed;

        Initializer() {
            super(new ApplicationInfo(), new FeignSentinelConfigInfo());
        }

        @Override
        public String getRulesConfig() {
            return null;
        }

        @Override
        public FeignRuleInitializer pushRules(List<DegradeRule> rules) {
            pushed = rules;
            return this;
        }

        @Override
        protected boolean isRulesRepositoryEnabled() {
            // Reports the repository as enabled, and the no-op initRulesRepository below means no
            // real repository is set up.
            return true;
        }

        @Override
        protected void initRulesRepository() {
        }

        @Override
        protected boolean isFeignClientEnabled(Class<?> mainClass) {
            return true;
        }

        @Override
        protected String[] getFeignClientDeclaredPackages(Class<?> mainClass) {
            // Only the package of this test class is scanned for clients.
            return new String[] {FeignRuleInitializerTest.class.getPackage().getName()};
        }

        @Override
        protected List<DegradeRule> fetchRemoteDegradeRules() {
            // Returns the field that run in the test sets just before the initializer runs.
            return remote;
        }
    }

    private final GenericApplicationContext context = new GenericApplicationContext();

    @AfterEach
    void clear() {
        context.close();
        // DegradeRuleManager is static, so its rules are cleared between tests.
        DegradeRuleManager.loadRules(Collections.emptyList());
    }

    @Test
    void defaultRulesAreNamedLikeTheClientsCalls() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("GET:http://stock/stock", "POST:http://stock/",
                "GET:http://prices.local/prices", "GET:http://orders.local/orders")),
                run(Collections.emptyList()).stream().map(AbstractRule::getResource).collect(Collectors.toSet()));
    }

    @Test
    void remoteRuleOfTheSameBreakerReplacesTheDefault() throws Exception {
        DegradeRule remote = new DegradeRule("GET:http://prices.local/prices")
                .setGrade(CircuitBreakerStrategy.SLOW_REQUEST_RATIO.getType()).setCount(500).setTimeWindow(10);

        // The remote rule uses the slow-ratio strategy with count 500 and time window 10, all
        // unlike the default.
        List<DegradeRule> pushed = run(Collections.singletonList(remote));

        assertEquals(Collections.singletonList(remote), pushed.stream()
                .filter(rule -> rule.getResource().equals(remote.getResource())).collect(Collectors.toList()));
        // With four client methods, four rules means the remote rule replaced a default rather
        // than being added.
        assertEquals(4, pushed.size());
    }

    private List<DegradeRule> run(List<DegradeRule> remote) throws Exception {
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("orders.url", "http://orders.local")));
        // Spring builds the bean, which gives the initializer its context.
        context.registerBean(Initializer.class);
        context.refresh();
        Initializer initializer = context.getBean(Initializer.class);
        initializer.remote = remote;
        // The arguments passed to run are null.
        initializer.run(null);
        return initializer.pushed;
    }
}
