/*
 * Checks that the configurer's request interceptor copies the S-User header from the servlet
 * request bound to the current thread onto an outgoing Feign request template.
 */
package org.zenritec.sentinel.feign.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import feign.RequestTemplate;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class SentinelFeignConfigurerTest {

    @Test
    void requestInterceptorPassesTheCurrentUserOn() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("S-User", "alice");
        // Binding the mock request to this thread is what lets the interceptor find the incoming
        // request.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        RequestTemplate template = new RequestTemplate();
        try {
            new SentinelFeignConfigurer().requestInterceptor().apply(template);
        } finally {
            // Resetting in finally keeps the bound request from leaking into later tests on the
            // same thread, even if apply throws.
            RequestContextHolder.resetRequestAttributes();
        }

        assertEquals(Collections.singletonList("alice"), template.headers().get("S-User"));
    }
}
