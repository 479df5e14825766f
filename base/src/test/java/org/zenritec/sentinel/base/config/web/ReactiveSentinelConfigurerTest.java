/*
 * Drives a WebFlux handler chain in memory with the configurer's Sentinel filter, block exception
 * handler and block request handler. It checks that a request blocked by a flow rule gets a 429
 * JSON answer while an unaffected route answers normally.
 */
package org.zenritec.sentinel.base.config.web;

import static org.springframework.web.reactive.function.server.RequestPredicates.GET;

import com.alibaba.csp.sentinel.adapter.spring.webflux.callback.WebFluxCallbackManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.http.server.reactive.HttpHandler;
import org.springframework.test.web.reactive.server.HttpHandlerConnector;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.adapter.WebHttpHandlerBuilder;

class ReactiveSentinelConfigurerTest {

    @Test
    void blockedRequestGetsThePlatforms429AnswerAndOthersTheirOwn() {
        // A count of 0 lets no request through, so every call to /blocked is blocked.
        FlowRuleManager.loadRules(Collections.singletonList(new FlowRule("/blocked").setCount(0)));
        // No customizers and a default codec configurer are enough to build the beans under test.
        ReactiveSentinelConfigurer configurer =
                new ReactiveSentinelConfigurer(Collections.emptyList(), ServerCodecConfigurer.create());
        // The block handler goes into Sentinel's static callback manager, which the WebFlux
        // adapter consults, so it applies to every WebFlux chain in the JVM.
        WebFluxCallbackManager.setBlockHandler(configurer.blockRequestHandler());
        RouterFunction<ServerResponse> routes = RouterFunctions
                .route(GET("/hello"), request -> ServerResponse.ok().bodyValue("hello"))
                .andRoute(GET("/blocked"), request -> ServerResponse.ok().bodyValue("not blocked"));
        // The Sentinel filter wraps the routes, and the block exception it raises is turned into a
        // response by the exception handler.
        HttpHandler httpHandler = WebHttpHandlerBuilder.webHandler(RouterFunctions.toWebHandler(routes))
                .filter(configurer.sentinelWebFluxFilter())
                .exceptionHandler(configurer.sentinelBlockExceptionHandler())
                .build();
        // HttpHandlerConnector calls the handler directly, without a network server.
        WebTestClient client = WebTestClient.bindToServer(new HttpHandlerConnector(httpHandler)).build();

        client.get().uri("/hello").exchange().expectStatus().isOk().expectBody(String.class).isEqualTo("hello");
        // The route itself would answer "not blocked"; a 429 JSON with success false and
        // statusCode 429 shows the filter stopped it.
        client.get().uri("/blocked").exchange()
                .expectStatus().isEqualTo(429)
                .expectHeader().contentType(MediaType.APPLICATION_JSON)
                .expectBody()
                .jsonPath("$.success").isEqualTo(false)
                .jsonPath("$.statusCode").isEqualTo(429);
    }
}
