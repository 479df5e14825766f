/*
 * Contract for reporting a blocked request with a status, content type, body and cause.
 */
package org.zenritec.sentinel.base.client.callback;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

public interface BlockErrorHandler {

    void handleError(HttpStatus status, MediaType contentType, Object body, Throwable throwable);
}
