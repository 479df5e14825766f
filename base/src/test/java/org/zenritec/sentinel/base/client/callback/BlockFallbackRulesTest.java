/*
 * Pins down the default behaviour of BlockFallback and AbstractBlockErrorHandler by recording what
 * reaches the single abstract byte[] variant. The overloads taking a string, a supplier or no body
 * all end there, with 429 and application/json filled in when none are given. The tests check
 * charset handling, null checks on bodies and how often a supplier is called.
 */
package org.zenritec.sentinel.base.client.callback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

class BlockFallbackRulesTest {

    /**
     * Records what reaches the abstract byte[] variant.
     */
    static class RecordingFallback implements BlockFallback {
        HttpStatus status;
        MediaType contentType;
        byte[] body;

        @Override
        public <T> T fallback(HttpStatus status, MediaType contentType, byte[] body, Throwable throwable) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            return null;
        }
    }

    @Test
    void errorHandlerFillsInNullStatusAndContentTypeOnly() {
        // Captures the status and content type process() receives.
        Object[] processed = new Object[2];
        AbstractBlockErrorHandler handler = new AbstractBlockErrorHandler() {
            @Override
            protected void process(HttpStatus status, MediaType contentType, Object body, Throwable throwable) {
                processed[0] = status;
                processed[1] = contentType;
            }
        };

        // Null status and content type become 429 Too Many Requests and application/json.
        handler.handleError(null, null, "busy", null);
        assertArrayEquals(new Object[] {HttpStatus.TOO_MANY_REQUESTS, MediaType.APPLICATION_JSON}, processed);

        // Given values pass through unchanged.
        handler.handleError(HttpStatus.SERVICE_UNAVAILABLE, MediaType.TEXT_PLAIN, "busy", null);
        assertArrayEquals(new Object[] {HttpStatus.SERVICE_UNAVAILABLE, MediaType.TEXT_PLAIN}, processed);
    }

    @Test
    void nullOrBlankCharsetMeansUtf8AndAnUnknownOneThrows() throws Exception {
        RecordingFallback fallback = new RecordingFallback();

        // A null charset means UTF-8, where "é" takes two bytes; with no status or type given, 429
        // and JSON are used.
        fallback.fallback("é", (String) null, null);
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), fallback.body);
        assertEquals(2, fallback.body.length);
        assertEquals(HttpStatus.TOO_MANY_REQUESTS, fallback.status);
        assertEquals(MediaType.APPLICATION_JSON, fallback.contentType);

        // A blank charset name is treated like null, so still two bytes.
        fallback.fallback("é", " ", null);
        assertEquals(2, fallback.body.length);

        // ISO-8859-1 holds "é" in a single byte.
        fallback.fallback("é", "ISO-8859-1", null);
        assertEquals(1, fallback.body.length);

        // An unknown charset name propagates as UnsupportedCharsetException.
        assertThrows(UnsupportedCharsetException.class, () -> fallback.fallback("é", "no-such-charset", null));
    }

    @Test
    void supplierIsCalledOnceAndNullBodiesThrow() throws Exception {
        RecordingFallback fallback = new RecordingFallback();
        AtomicInteger calls = new AtomicInteger();

        // The supplier must run exactly once and its bytes reach the variant unchanged.
        fallback.fallback(() -> {
            calls.incrementAndGet();
            return new byte[] {1};
        }, null);
        assertEquals(1, calls.get());
        assertArrayEquals(new byte[] {1}, fallback.body);

        // Null bodies of either kind, and a supplier that returns null, throw
        // NullPointerException.
        assertThrows(NullPointerException.class,
                () -> fallback.fallback(HttpStatus.TOO_MANY_REQUESTS, MediaType.APPLICATION_JSON, (Object) null, null));
        assertThrows(NullPointerException.class,
                () -> fallback.fallback(HttpStatus.TOO_MANY_REQUESTS, MediaType.APPLICATION_JSON,
                        (Supplier<byte[]>) null, null));
        assertThrows(NullPointerException.class, () -> fallback.fallback(() -> null, null));

        // The form without a body sends an empty array, not null.
        fallback.fallback(HttpStatus.TOO_MANY_REQUESTS, MediaType.APPLICATION_JSON, (Throwable) null);
        assertEquals(0, fallback.body.length);
    }
}
