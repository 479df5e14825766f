/*
 * Writes a blocked request's answer directly to the servlet response. It sets the status and
 * content type first, then prints a RestResult marked unsuccessful as JSON, carrying the status
 * code, the cause's message and any non-empty body bytes.
 */
package org.zenritec.sentinel.base.client.callback.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.zenritec.commons.util.ArrayUtil;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.commons.web.model.RestResult;
import org.zenritec.sentinel.base.client.callback.BlockFallback;

class DefaultServletBlockFallback implements BlockFallback {

    private HttpServletRequest request;

    private HttpServletResponse response;
    public DefaultServletBlockFallback(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }
    @Override
    public Object fallback(HttpStatus status, MediaType contentType, byte[] body, Throwable throwable) throws Exception {
        // Status and content type are set before getWriter is used, because headers can no longer
        // change once written output commits the response.
        response.setStatus(status.value());
        response.setContentType(contentType.toString());
        RestResult.RestResultBuilder<byte[]> builder = RestResult.builder();
        builder.withSuccess(false).withStatusCode(status.value());
        if (null != throwable) {
            builder.withMsg(throwable.getMessage());
        }
        if (ArrayUtil.notEmptyArray(body)) {
            builder.withData(body);
        }
        RestResult<byte[]> restResult = builder.build();
        response.getWriter().print(JsonUtil.toJsonString(restResult));
        // The response has already been written, so there is no value to return.
        return null;
    }
}
