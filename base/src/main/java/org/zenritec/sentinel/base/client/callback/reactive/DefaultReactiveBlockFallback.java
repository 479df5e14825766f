/*
 * Turns a blocked request into a WebFlux response whose body is a RestResult marked unsuccessful.
 * The result carries the status code, the cause's message and any non-empty body bytes. Nothing is
 * written here; the returned Mono is rendered when the framework subscribes to it.
 */
package org.zenritec.sentinel.base.client.callback.reactive;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;
import org.zenritec.commons.util.ArrayUtil;
import org.zenritec.commons.web.model.RestResult;
import org.zenritec.sentinel.base.client.callback.BlockFallback;

import reactor.core.publisher.Mono;

class DefaultReactiveBlockFallback implements BlockFallback {

    private final ServerWebExchange exchange;

    public DefaultReactiveBlockFallback(ServerWebExchange exchange) {
        this.exchange = exchange;
    }

    @Override
    public Mono<ServerResponse> fallback(HttpStatus status, MediaType contentType, byte[] body, Throwable throwable) throws Exception {
        RestResult.RestResultBuilder<byte[]> builder = RestResult.builder();
        // A null status fails here at value(). The same status also sets the HTTP response status
        // below, so the result code and the response always agree.
        builder.withSuccess(false).withStatusCode(status.value());
        if (null != throwable) {
            builder.withMsg(throwable.getMessage());
        }
        if (ArrayUtil.notEmptyArray(body)) {
            builder.withData(body);
        }
        RestResult<byte[]> restResult = builder.build();
        return ServerResponse.status(status).contentType(contentType).body(BodyInserters.fromValue(restResult));
    }
}
