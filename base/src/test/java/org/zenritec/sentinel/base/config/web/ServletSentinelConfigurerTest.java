/*
 * Runs Spring MVC in memory with the servlet configurer's Sentinel interceptor and checks the
 * answers to blocked requests: the default 429 JSON body, a redirect to a configured block page, a
 * given BlockExceptionHandler that takes precedence over that page, and the origin used by
 * authority rules. Rules live in Sentinel's static rule managers, so each test loads its own and
 * they are cleared after every test.
 */
package org.zenritec.sentinel.base.config.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.SentinelWebInterceptor;
import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler;
import com.alibaba.csp.sentinel.slots.block.RuleConstant;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRule;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.zenritec.sentinel.base.config.SentinelConfigInfo;

class ServletSentinelConfigurerTest {

    /**
     * Minimal MVC application whose single endpoint, /hello, is the resource every rule in these
     * tests targets.
     */
    @Configuration
    @EnableWebMvc
    @RestController
    static class Application {
        @GetMapping("/hello")
        String hello() {
            return "hello";
        }
    }

    /**
     * Clearing keeps a rule loaded by one test from blocking requests in the next.
     */
    @AfterEach
    void clearRules() {
        FlowRuleManager.loadRules(Collections.emptyList());
        AuthorityRuleManager.loadRules(Collections.emptyList());
    }

    @Test
    void blockedRequestGetsThePlatforms429Answer() throws Exception {
        // Default config and no handler: the request passes while no rule is loaded.
        MockMvc mvc = mockMvc(new SentinelConfigInfo(), Optional.empty());
        mvc.perform(get("/hello")).andExpect(status().isOk()).andExpect(content().string("hello"));

        // Loaded after MockMvc was built: the interceptor consults the rule managers per request,
        // so the next call is blocked.
        FlowRuleManager.loadRules(Collections.singletonList(new FlowRule("/hello").setCount(0)));

        // The default answer is a JSON envelope with success false, statusCode 429 and no data
        // field.
        mvc.perform(get("/hello"))
                .andExpect(status().isTooManyRequests())
                .andExpect(content().contentType(MediaType.APPLICATION_JSON))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.statusCode").value(429))
                .andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void blockPageRedirectsAndAGivenHandlerAnswersInstead() throws Exception {
        FlowRuleManager.loadRules(Collections.singletonList(new FlowRule("/hello").setCount(0)));
        SentinelConfigInfo withBlockPage = new SentinelConfigInfo();
        withBlockPage.setBlockPage("/busy.html");

        // With only a block page set, a blocked request is redirected there.
        mockMvc(withBlockPage, Optional.empty()).perform(get("/hello")).andExpect(redirectedUrl("/busy.html"));

        // A given handler wins over the block page, so its 503 is the answer rather than the
        // redirect.
        BlockExceptionHandler handler = (request, response, e) -> response.sendError(503, "busy");
        mockMvc(withBlockPage, Optional.of(handler)).perform(get("/hello")).andExpect(status().isServiceUnavailable());
    }

    @Test
    void originComesFromTheUserHeaderElseTheRemoteHost() throws Exception {
        // A blacklist rule on /hello for origin "bad" blocks only requests whose origin resolves
        // to "bad".
        AuthorityRule blacklist = new AuthorityRule();
        blacklist.setStrategy(RuleConstant.AUTHORITY_BLACK);
        blacklist.setResource("/hello");
        blacklist.setLimitApp("bad");
        AuthorityRuleManager.loadRules(Collections.singletonList(blacklist));
        MockMvc mvc = mockMvc(new SentinelConfigInfo(), Optional.empty());

        // The S-User header is taken as the origin when present.
        mvc.perform(get("/hello").header("S-User", "bad")).andExpect(status().isTooManyRequests());
        mvc.perform(get("/hello").header("S-User", "good")).andExpect(status().isOk());
        // Without the header the remote host becomes the origin, so a remote host of "bad" is
        // blocked too.
        mvc.perform(get("/hello").with(request -> {
            request.setRemoteHost("bad");
            return request;
        })).andExpect(status().isTooManyRequests());
    }

    /**
     * The application's part: create the configurer, give it the interceptor built from its own
     * config, and register it with Spring MVC.
     */
    private static MockMvc mockMvc(SentinelConfigInfo configInfo, Optional<BlockExceptionHandler> handler) {
        // The first configurer only builds the interceptor from its own Web MVC config; the second
        // receives that interceptor and is the one registered with Spring MVC.
        ServletSentinelConfigurer base = new ServletSentinelConfigurer("shop", configInfo, Optional.empty(),
                handler, Optional.empty(), Optional.empty());
        SentinelWebInterceptor interceptor = base.sentinelWebInterceptor(base.sentinelWebMvcConfig());
        ServletSentinelConfigurer configurer = new ServletSentinelConfigurer("shop", configInfo, Optional.empty(),
                handler, Optional.empty(), Optional.of(interceptor));
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(Application.class);
        // Registered as a singleton before refresh, so it is already a bean when refresh sets up
        // Spring MVC through @EnableWebMvc.
        context.addBeanFactoryPostProcessor(beanFactory -> beanFactory.registerSingleton("sentinelConfigurer", configurer));
        // The web context needs a servlet context before refresh.
        context.setServletContext(new MockServletContext());
        context.refresh();
        // MockMvc dispatches through this context's MVC setup, interceptors included, without a
        // servlet container.
        return MockMvcBuilders.webAppContextSetup(context).build();
    }
}
