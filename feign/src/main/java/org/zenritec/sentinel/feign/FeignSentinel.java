/*
 * Builds Feign clients whose invocation handler gets a fallback factory chosen from the client's
 * @FeignClient annotation. On build, the handler factory reads the target type's annotation and
 * picks a source in a fixed order: a fallback class instance wrapped in a default factory, then a
 * fallback factory bean, then a PlatformFallbackFactory for the target. Subclasses supply the
 * instance lookup, the concrete Sentinel handler and the final contract. Spring passes the
 * application context in through setApplicationContext.
 */
package org.zenritec.sentinel.feign;

import feign.Contract;
import feign.Feign;
import feign.InvocationHandlerFactory;
import feign.Target;
import feign.hystrix.FallbackFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.StringUtils;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.Exceptions;
import org.zenritec.feign.core.PlatformFallbackFactory;

/**
 * Declares no members of its own and only groups the builder below.
 */
public interface FeignSentinel {

	/**
	 * Feign builder that resolves the client's fallback and hands it to a Sentinel invocation handler.
	 */
	public abstract class FeignSentinelBuilder extends Feign.Builder implements ApplicationContextAware {

		private final Logger log;

		public FeignSentinelBuilder(Logger log) {
			super();
			// A null logger is replaced by one named after the concrete subclass.
			this.log = null != log ? log : SmartSlf4jLoggerFactory.getLogger(getClass());
		}

		@Override
		public Feign.Builder invocationHandlerFactory(InvocationHandlerFactory invocationHandlerFactory) {
			// Outside handler factories are rejected, so the fallback-resolving factory set in
			// build cannot be replaced.
			throw new UnsupportedOperationException();
		}

		/**
		 * The contract is held here rather than passed to the parent at once, so build can send
		 * the last value set through obtainContract.
		 */
		private Contract contract = new Contract.Default();

		private ApplicationContext applicationContext;

		public FeignSentinelBuilder contract(Contract contract) {
			this.contract = contract;
			return this;
		}

		@Override
		public Feign build() {
			// This calls the parent's method directly, because this class's own override always
			// throws.
			super.invocationHandlerFactory(new InvocationHandlerFactory() {

				@Override
				public InvocationHandler create(Target target, Map<Method, MethodHandler> dispatch) {
					try {
						// Any exception while resolving the fallback, including a client type
						// without @FeignClient, is logged below and rethrown, so the client is
						// not built.
						FeignClient feignClient = AnnotationUtils.findAnnotation(target.type(), FeignClient.class);
						@SuppressWarnings({
								"rawtypes", "unchecked"
						})
						Class fallback = feignClient.fallback();
						@SuppressWarnings({
								"rawtypes", "unchecked"
						})
						Class fallbackFactory = feignClient.fallbackFactory();
						String contextId = feignClient.contextId();
						// A blank contextId falls back to the client name as the lookup key; for
						// example, contextId "" and name "orders" gives "orders".
						if (!StringUtils.hasText(contextId)) {
							contextId = feignClient.name();
						}
						// void.class marks an attribute left unset, and a set fallback wins over a
						// set fallbackFactory.
						if (void.class != fallback) {
							Object fallbackInstance = getFromContext(contextId, "fallback", fallback, target.type());
							return obtainInvocationHandler(target, dispatch, new FallbackFactory.Default<>(fallbackInstance));
						}
						if (void.class != fallbackFactory) {
							// getFromContext has already checked that the declared type is
							// assignable to FallbackFactory.
							return obtainInvocationHandler(target, dispatch, (FallbackFactory<?>) getFromContext(contextId, "fallbackFactory", fallbackFactory, FallbackFactory.class));
						}
						// With neither attribute set, the platform factory built from the target
						// is used.
						return obtainInvocationHandler(target, dispatch, new PlatformFallbackFactory(target));
					} catch (Exception e) {
						// The full trace is logged before rethrowing, so a failed lookup also
						// appears in this builder's log.
						log.error("{}", Exceptions.stackTrace(e));
						throw e;
					}
				}

				@SuppressWarnings({
						"rawtypes", "unchecked"
				})
				private Object getFromContext(String name, String type, Class fallbackType, Class targetType) {
					// A null result from the subclass lookup stops the build with an
					// IllegalStateException naming the client.
					Object fallbackInstance = obtainFallbackInstance(name, type, fallbackType, targetType);
					if (fallbackInstance == null) {
						throw new IllegalStateException(String.format("No %s instance of type %s found for feign client %s", type, fallbackType, name));
					}

					// The check uses the declared fallback class, not the class of the returned
					// instance.
					if (!targetType.isAssignableFrom(fallbackType)) {
						throw new IllegalStateException(String.format("Incompatible %s instance. Fallback/fallbackFactory of type %s is not assignable to %s for feign client %s", type, fallbackType, targetType, name));
					}

					return fallbackInstance;
				}
			});

			// The contract is applied at build time, so the last contract() call before build is
			// the one wrapped.
			super.contract(obtainContract(contract));
			return super.build();
		}

		@Override
		public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
			this.applicationContext = applicationContext;
		}

		protected abstract SentinelFeignInvocationHandler obtainInvocationHandler(Target<?> target, Map<Method, InvocationHandlerFactory.MethodHandler> dispatch, FallbackFactory fallbackFactory);

		protected abstract Object obtainFallbackInstance(String name, String type, Class fallbackType, Class targetType);

		protected abstract Contract obtainContract(Contract contract);

	}
}
