/*
 * Resolves the Sentinel request origin for Spring Web MVC. parseOrigin reads a configurable
 * header, "S-User" unless the two-argument constructor names another, and falls back to the
 * caller's remote host when that header is missing or empty.
 */
package org.zenritec.sentinel.base.client.callback.servlet.parser;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.RequestOriginParser;

import javax.servlet.http.HttpServletRequest;

import org.zenritec.commons.util.lang.Strings;

public class DefaultRequestOriginParser implements RequestOriginParser {
    private String appName;
    /**
     * Default header checked for the origin; only the two-argument constructor replaces it.
     */
    private String headerName = "S-User";

    public DefaultRequestOriginParser(String appName) {
        this.appName = appName;
    }

    public DefaultRequestOriginParser(String appName, String headerName) {
        this.appName = appName;
        this.headerName = headerName;
    }

    @Override
    public String parseOrigin(HttpServletRequest request) {
        String origin = request.getHeader(headerName);
        if (Strings.isEmpty(origin)) {
            // Add origin host if origin header(like S-User) does not exist
            origin = request.getRemoteHost();
        }
        return origin;
    }
}
