/*
 * Wraps a Feign client's methods in Sentinel resources. The constructor parses the client
 * interface with the Spring MVC contract once and maps each method to a resource name. invoke
 * answers equals, hashCode and toString locally from the target, and routes every other call
 * through a Sentinel entry to Feign's own method handler. On any throwable it records non-block
 * errors on the entry, then runs the same method on a fallback made from the cause; the entry is
 * always exited.
 */
package org.zenritec.sentinel.feign;

import com.alibaba.csp.sentinel.Entry;
import com.alibaba.csp.sentinel.EntryType;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.Tracer;
import com.alibaba.csp.sentinel.slots.block.BlockException;

import feign.InvocationHandlerFactory.MethodHandler;
import feign.MethodMetadata;
import feign.Target;
import feign.hystrix.FallbackFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

/**
 * Guards each client call with a Sentinel resource named as FeignRuleInitializer names the same
 * method, "GET:http://svc/hello", and answers a blocked or failed call through the fallback.
 */
public class SentinelFeignInvocationHandler implements InvocationHandler {

	private final Target<?> target;

	private final Map<Method, MethodHandler> dispatch;

	private final FallbackFactory<?> fallbackFactory;

	/**
	 * Keyed by interface method and filled once in the constructor; it is only read afterwards.
	 */
	private final Map<Method, String> resourceNames = new HashMap<>();

	public SentinelFeignInvocationHandler(Target<?> target, Map<Method, MethodHandler> dispatch, FallbackFactory<?> fallbackFactory) {
		this.target = target;
		this.dispatch = dispatch;
		this.fallbackFactory = fallbackFactory;
		for (MethodMetadata metadata : new SpringMvcContract().parseAndValidateMetadata(target.type())) {
			resourceNames.put(metadata.method(), metadata.template().method() + ":" + target.url() + metadata.template().path());
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// The three Object methods are answered without a Sentinel entry. Two proxies are equal
		// when their handlers are equal, which means their targets are equal.
		if ("equals".equals(method.getName()) && method.getParameterCount() == 1) {
			Object other = args[0];
			return null != other && Proxy.isProxyClass(other.getClass()) && equals(Proxy.getInvocationHandler(other));
		} else if ("hashCode".equals(method.getName()) && method.getParameterCount() == 0) {
			return hashCode();
		} else if ("toString".equals(method.getName()) && method.getParameterCount() == 0) {
			return toString();
		}
		Entry entry = null;
		try {
			// The entry is outbound with a count of 1, and the call arguments are passed as
			// parameters. When a rule blocks the call, this line throws and entry stays null.
			entry = SphU.entry(resourceNames.get(method), EntryType.OUT, 1, args);
			return dispatch.get(method).invoke(args);
		} catch (Throwable t) {
			// Block exceptions are left out, so only real call failures count towards the
			// resource's error statistics.
			if (!BlockException.isBlockException(t)) {
				Tracer.traceEntry(t, entry);
			}
			try {
				// A new fallback instance is created for each failure from its cause, and the same
				// interface method is called on it reflectively with the original arguments.
				return method.invoke(fallbackFactory.create(t), args);
			} catch (InvocationTargetException e) {
				// Unwrapping makes the caller see the fallback's own exception rather than the
				// reflection wrapper.
				throw e.getCause();
			}
		} finally {
			if (null != entry) {
				// Exits with the same count and arguments that were used to enter.
				entry.exit(1, args);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SentinelFeignInvocationHandler && target.equals(((SentinelFeignInvocationHandler) obj).target);
	}

	@Override
	public int hashCode() {
		return target.hashCode();
	}

	@Override
	public String toString() {
		return target.toString();
	}
}
