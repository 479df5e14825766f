/* Stand-in for the maker's library (org.zenritec.feign.core): the fallback of a client that declares none. */
package org.zenritec.feign.core;

import feign.Target;
import feign.hystrix.FallbackFactory;

import java.lang.reflect.Proxy;

/**
 * Its fallback is a proxy of the client type that fails each call with an exception carrying the
 * cause.
 */
public class PlatformFallbackFactory<T> implements FallbackFactory<T> {

    private final Target<T> target;

    public PlatformFallbackFactory(Target<T> target) {
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create(Throwable cause) {
        return (T) Proxy.newProxyInstance(target.type().getClassLoader(), new Class<?>[] {target.type()},
                (proxy, method, args) -> {
                    throw new IllegalStateException(String.format("Feign client %s failed calling %s",
                            target.name(), method.getName()), cause);
                });
    }
}
