/*
 * Sentinel Spring MVC block handler that writes a 429 JSON error for each blocked request through
 * a new DefaultServletBlockFallback.
 */
package org.zenritec.sentinel.base.client.callback.servlet;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler;
import com.alibaba.csp.sentinel.slots.block.BlockException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.zenritec.sentinel.base.client.callback.BlockFallback;

public class ServletPlatformBlockFallbackHandler  implements BlockExceptionHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, BlockException e) throws Exception {
        BlockFallback blockFallback = new DefaultServletBlockFallback(request,response);
        // The returned value is ignored because the response is written in place. Any exception
        // from writing propagates out of handle.
        blockFallback.fallback(HttpStatus.TOO_MANY_REQUESTS,MediaType.APPLICATION_JSON,e);
    }
}
