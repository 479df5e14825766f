/*
 * Builds Feign clients through a test subclass of FeignSentinel.FeignSentinelBuilder and calls a
 * loopback JDK HttpServer, where "/hello" answers 200 with "hello" and "/broken" answers 500. The
 * tests cover a normal answer, the declared fallback when a flow rule blocks, a fallback factory
 * given the server error, the IllegalStateException with the Feign error as cause when no fallback
 * is declared, and a failed build with a log line when a declared fallback bean is missing.
 */
package org.zenritec.sentinel.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.sun.net.httpserver.HttpServer;

import feign.Contract;
import feign.FeignException;
import feign.InvocationHandlerFactory;
import feign.Target;
import feign.hystrix.FallbackFactory;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.web.bind.annotation.GetMapping;

@ExtendWith(OutputCaptureExtension.class)
class FeignSentinelBuilderTest {

    @FeignClient(name = "hello", fallback = HelloFallback.class)
    interface HelloClient {
        @GetMapping("/hello")
        String hello();
    }

    static class HelloFallback implements HelloClient {
        @Override
        public String hello() {
            return "fallback";
        }
    }

    @FeignClient(name = "broken", fallbackFactory = BrokenFallbackFactory.class)
    interface BrokenClient {
        @GetMapping("/broken")
        String broken();
    }

    static class BrokenFallbackFactory implements FallbackFactory<BrokenClient> {
        @Override
        public BrokenClient create(Throwable cause) {
            return () -> "fallback of " + cause.getClass().getSimpleName();
        }
    }

    @FeignClient(name = "plain")
    interface PlainClient {
        @GetMapping("/broken")
        String broken();
    }

    /**
     * The application's part: the handler, the fallback beans and the contract.
     */
    static class Builder extends FeignSentinel.FeignSentinelBuilder {
        /**
         * Beans are keyed by their exact runtime class, so a lookup by fallback type finds an
         * instance only of that exact class.
         */
        private final Map<Class<?>, Object> beans = new HashMap<>();

        Builder(Object... beans) {
            super(null);
            for (Object bean : beans) {
                this.beans.put(bean.getClass(), bean);
            }
            // The Spring MVC contract is what lets Feign read the @GetMapping annotations on the
            // test clients.
            contract(new SpringMvcContract());
        }

        @Override
        protected SentinelFeignInvocationHandler obtainInvocationHandler(Target<?> target,
                Map<Method, InvocationHandlerFactory.MethodHandler> dispatch, FallbackFactory fallbackFactory) {
            return new SentinelFeignInvocationHandler(target, dispatch, fallbackFactory);
        }

        @Override
        protected Object obtainFallbackInstance(String name, String type, Class fallbackType, Class targetType) {
            // Returns null when no bean of that class was passed in; HelloClient's build relies on
            // this to fail.
            return beans.get(fallbackType);
        }

        @Override
        protected Contract obtainContract(Contract contract) {
            // Returns the contract set in the constructor unchanged.
            return contract;
        }
    }

    private static HttpServer server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void callAnswersFromTheServerAndTheDeclaredFallbackWhenBlocked() {
        HelloClient client = new Builder(new HelloFallback()).target(HelloClient.class, url);
        assertEquals("hello", client.hello());

        // A count of 0 lets no call through, so the next call is blocked and answered by
        // HelloFallback.
        FlowRuleManager.loadRules(Collections.singletonList(new FlowRule("GET:" + url + "/hello").setCount(0)));
        try {
            assertEquals("fallback", client.hello());
        } finally {
            // FlowRuleManager is static, so its rules are cleared to keep later tests from being
            // blocked.
            FlowRuleManager.loadRules(Collections.emptyList());
        }
    }

    @Test
    void failedCallAnswersThroughTheFallbackFactoryOrThePlatformOne() {
        BrokenClient broken = new Builder(new BrokenFallbackFactory()).target(BrokenClient.class, url);
        // Feign turns the 500 into InternalServerError and passes it to the factory as the cause,
        // so its simple name appears in the answer.
        assertEquals("fallback of InternalServerError", broken.broken());

        PlainClient plain = new Builder().target(PlainClient.class, url);
        // With no fallback declared, the failure comes back as an IllegalStateException whose
        // cause is the Feign error.
        IllegalStateException failed = assertThrows(IllegalStateException.class, plain::broken);
        assertEquals(FeignException.InternalServerError.class, failed.getCause().getClass());
    }

    @Test
    void missingFallbackBeanIsLoggedAndFailsTheClient(CapturedOutput output) {
        // HelloClient declares HelloFallback, but this Builder has no beans, so building the
        // client fails.
        assertThrows(IllegalStateException.class, () -> new Builder().target(HelloClient.class, url));

        assertTrue(output.getOut().contains("IllegalStateException: No fallback instance of type"));
    }
}
