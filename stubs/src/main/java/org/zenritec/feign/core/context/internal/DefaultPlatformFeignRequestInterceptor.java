/* Stand-in for the maker's library (org.zenritec.feign.core): passes the caller's identity on to Feign requests. */
package org.zenritec.feign.core.context.internal;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Copies the current HTTP request's S-User header onto the outgoing request.
 */
public class DefaultPlatformFeignRequestInterceptor implements RequestInterceptor {

    private static final String USER_HEADER = "S-User";

    @Override
    public void apply(RequestTemplate template) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            String user = request.getHeader(USER_HEADER);
            if (null != user) {
                template.header(USER_HEADER, user);
            }
        }
    }
}
