/*
 * Overloads of fallback accept a blocked request's body as an Object, as text, as a byte supplier
 * or as bytes. Each fills in any omitted status, content type or charset, and every call ends in
 * the one abstract method that takes status, content type, byte array and cause. The defaults are
 * 429 Too Many Requests, application/json and UTF-8. Text is encoded before that last step, so
 * implementations only handle raw bytes. The generic return type follows the caller's target type,
 * and implementers return their own response type.
 */
package org.zenritec.sentinel.base.client.callback;

import java.nio.charset.Charset;
import java.util.Objects;
import java.util.function.Supplier;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.zenritec.commons.util.ArrayUtil;
import org.zenritec.commons.util.lang.Strings;
import org.zenritec.sdk.toolkit.constants.CharsetConstants;

/**
 * 触发了限流、熔断的回调抽象，以响应内容的类型来反馈处理结果
 */
public interface BlockFallback {

    default <T> T fallback(Object body, Throwable throwable) throws Exception {
        return fallback(MediaType.APPLICATION_JSON, body, throwable);
    }

    default <T> T fallback(MediaType contentType, Object body, Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, contentType, body, throwable);
    }

    default <T> T fallback(HttpStatus status, Object body, Throwable throwable) throws Exception {
        return fallback(status, MediaType.APPLICATION_JSON, body, throwable);
    }

    /**
     * Object bodies are rendered with toString and encoded as UTF-8. A String argument picks the
     * more specific CharSequence overload instead, which ends the same way. A null body fails here
     * with a NullPointerException.
     */
    default <T> T fallback(HttpStatus status, MediaType contentType, Object body, Throwable throwable) throws Exception {
        return fallback(status,
                contentType,
                Objects.requireNonNull(body, "body").toString(),
                CharsetConstants.UTF_8, throwable);
    }

    /**
     * The charset is passed as a name here, so the call goes through the name-resolving overload
     * below.
     */
    default <T> T fallback(CharSequence body, Throwable throwable) throws Exception {
        return fallback(body, CharsetConstants.UTF_8_NAME, throwable);
    }

    default <T> T fallback(CharSequence body, String charset, Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, body, charset, throwable);
    }

    default <T> T fallback(HttpStatus status,
                           CharSequence body,
                           String charset,
                           Throwable throwable) throws Exception {
        return fallback(status, MediaType.APPLICATION_JSON, body, charset, throwable);
    }

    default <T> T fallback(MediaType contentType,
                           CharSequence body,
                           String charset,
                           Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, contentType, body, charset, throwable);
    }

    default <T> T fallback(HttpStatus status,
                           MediaType contentType,
                           CharSequence body,
                           String charset,
                           Throwable throwable) throws Exception {
        // A blank charset name falls back to UTF-8, while an unknown name makes Charset.forName
        // throw before anything is encoded.
        return fallback(status, contentType, body, Strings.notBlank(charset) ? Charset.forName(charset) :
                CharsetConstants.UTF_8, throwable);
    }

    default <T> T fallback(HttpStatus status,
                           MediaType contentType,
                           CharSequence body,
                           Throwable throwable) throws Exception {
        return fallback(status, contentType, body, CharsetConstants.UTF_8, throwable);
    }

    default <T> T fallback(HttpStatus status, MediaType contentType,
                           CharSequence body,
                           Charset charset,
                           Throwable throwable) throws Exception {
        // This is the last text step: the body is stringified and encoded with the given charset,
        // or UTF-8 when it is null. For example, "é" becomes two bytes in UTF-8 but one byte in
        // ISO-8859-1.
        return fallback(status,
                contentType,
                String.valueOf(Objects.requireNonNull(body, "body")).getBytes(null != charset ? charset : CharsetConstants.UTF_8),
                throwable);
    }

    default <T> T fallback(Supplier<byte[]> bodySupplier, Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, bodySupplier, throwable);
    }

    default <T> T fallback(MediaType contentType, Supplier<byte[]> bodySupplier, Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, contentType, bodySupplier, throwable);
    }

    default <T> T fallback(HttpStatus status, Supplier<byte[]> bodySupplier, Throwable throwable) throws Exception {
        return fallback(status, MediaType.APPLICATION_JSON, bodySupplier, throwable);
    }

    default <T> T fallback(HttpStatus status, MediaType contentType, Supplier<byte[]> bodySupplier, Throwable throwable) throws Exception {
        // The supplier is invoked exactly once here. A null supplier or a null result ends in a
        // NullPointerException before the abstract method is reached.
        return fallback(status,
                contentType,
                Objects.requireNonNull(Objects.requireNonNull(bodySupplier, "bodySupplier").get(), "body"),
                throwable);
    }

    default <T> T fallback(byte[] body, Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, body, throwable);
    }

    default <T> T fallback(HttpStatus status, byte[] body, Throwable throwable) throws Exception {
        return fallback(status, MediaType.APPLICATION_JSON, body, throwable);
    }

    default <T> T fallback(MediaType contentType, byte[] body, Throwable throwable) throws Exception {
        return fallback(HttpStatus.TOO_MANY_REQUESTS, contentType, body, throwable);
    }

    default <T> T fallback(HttpStatus status, MediaType contentType, Throwable throwable) throws Exception {
        // Passes an empty array rather than null, so implementations get a non-null body.
        // DefaultServletBlockFallback and DefaultReactiveBlockFallback then leave the data field
        // unset.
        return fallback(status, contentType, ArrayUtil.EMPTY_BYTE_ARRAY, throwable);
    }

    <T> T fallback(HttpStatus status, MediaType contentType, byte[] body, Throwable throwable) throws Exception;

}
