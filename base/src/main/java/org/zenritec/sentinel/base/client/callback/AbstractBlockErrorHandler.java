/*
 * Base for block error handlers that fixes a default HTTP status and content type at construction.
 * The final handleError resolves both against those defaults through ObjectUtil.defaultIfNull,
 * then passes them with body and cause unchanged to the subclass hook process.
 */
package org.zenritec.sentinel.base.client.callback;

import java.util.Objects;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.zenritec.commons.logging.SmartSlf4jLogger;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.ObjectUtil;

public abstract class AbstractBlockErrorHandler implements BlockErrorHandler {

    /**
     * Created from getClass(), so log output is attributed to the concrete subclass rather than to
     * this base class.
     */
    protected final SmartSlf4jLogger logger = SmartSlf4jLoggerFactory.getLogger(getClass());


    private final HttpStatus defaultStatus;

    private final MediaType defaultContentType;

    /**
     * Defaults to 429 Too Many Requests with application/json.
     */
    public AbstractBlockErrorHandler() {
        this(HttpStatus.TOO_MANY_REQUESTS, MediaType.APPLICATION_JSON);
    }

    /**
     * Null defaults are rejected here with a NullPointerException naming the parameter, so the
     * fallback values used in handleError are never null.
     */
    public AbstractBlockErrorHandler(HttpStatus defaultStatus, MediaType defaultContentType) {
        this.defaultStatus = Objects.requireNonNull(defaultStatus, "defaultStatus");
        this.defaultContentType = Objects.requireNonNull(defaultContentType, "defaultContentType");
    }

    @Override
    public final void handleError(HttpStatus status, MediaType contentType, Object body, Throwable throwable) {
        HttpStatus responseStatus = ObjectUtil.defaultIfNull(status, defaultStatus);
        MediaType responseContentType = ObjectUtil.defaultIfNull(contentType, defaultContentType);
        process(responseStatus, responseContentType, body, throwable);
    }

    protected HttpStatus getDefaultStatus() {
        return defaultStatus;
    }

    protected MediaType getDefaultContentType() {
        return defaultContentType;
    }

    protected abstract void process(HttpStatus status, MediaType contentType, Object body, Throwable throwable);

}
