/*
 * Sentinel WebFlux block handler that answers each blocked request with a 429 JSON response, built
 * by a fresh DefaultReactiveBlockFallback for each exchange.
 */
package org.zenritec.sentinel.base.client.callback.reactive;

import com.alibaba.csp.sentinel.adapter.spring.webflux.callback.BlockRequestHandler;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;
import org.zenritec.commons.logging.SmartSlf4jLogger;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.Exceptions;
import org.zenritec.sentinel.base.client.callback.BlockFallback;

import reactor.core.publisher.Mono;

public class ReactivePlatformBlockFallbackHandler implements BlockRequestHandler {

    protected SmartSlf4jLogger logger = SmartSlf4jLoggerFactory.getLogger(this.getClass());

    @Override
    public Mono<ServerResponse> handleRequest(ServerWebExchange exchange, Throwable t) {

        BlockFallback blockFallback = new DefaultReactiveBlockFallback(exchange);
        try {
            // This overload sends an empty body, so the result carries only the status code and
            // the block exception's message. T is inferred from the assignment.
            Mono<ServerResponse> result = blockFallback.fallback(HttpStatus.TOO_MANY_REQUESTS, MediaType.APPLICATION_JSON, t);
            // doOnError only logs; the error still reaches the subscriber.
            return result.doOnError(error -> {
                logger.error("{}", Exceptions.stackTrace(error));
            });
        } catch (Exception e) {
            logger.error("{}", Exceptions.stackTrace(e));
        }
        // Reached only when fallback threw synchronously: the exception has been logged and an
        // empty Mono is returned in its place.
        return Mono.empty();
    }

}
