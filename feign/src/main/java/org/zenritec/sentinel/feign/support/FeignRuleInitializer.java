package org.zenritec.sentinel.feign.support;

import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.degrade.circuitbreaker.CircuitBreakerStrategy;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.ArrayUtil;
import org.zenritec.commons.util.Colls;
import org.zenritec.commons.util.lang.Strings;
import org.zenritec.commons.util.spring.SpringClassScanner;
import org.zenritec.core.application.ApplicationInfo;
import org.zenritec.feign.core.annotation.EnableFeignDegrade;
import org.zenritec.sdk.toolkit.util.JvmUtil;
import org.zenritec.sdk.toolkit.util.ProtocolScheme;
import org.zenritec.sentinel.feign.config.FeignSentinelConfigInfo;

/**
 * Support <code>Feign Rules</code> initialization.
 *
 */
public abstract class FeignRuleInitializer implements ApplicationRunner, ApplicationContextAware {
	private static final String HTTP_PROTOCOL_PREFIX = ProtocolScheme.HTTP.schemePrefix();

	private static final String ANNOTATION_VALUE_PREFIX = "${";
	private static final String ANNOTATION_VALUE_SUFFIX = "}";

	protected final Logger logger = SmartSlf4jLoggerFactory.getLogger(getClass());

	/**
	 * compareAndSet(null, ...) keeps the first context and environment. Later calls, such as
	 * setApplicationContext after the three-argument constructor, leave them unchanged.
	 */
	private AtomicReference<ConfigurableApplicationContext> applicationContextRef = new AtomicReference<>();
	private AtomicReference<ConfigurableEnvironment> environmentRef = new AtomicReference<>();

	private ApplicationInfo applicationInfo;

	private FeignSentinelConfigInfo feignSentinelConfigInfo;

	protected FeignRuleInitializer(ApplicationInfo applicationInfo, FeignSentinelConfigInfo feignSentinelConfigInfo) {
		super();
		this.applicationInfo = applicationInfo;
		this.feignSentinelConfigInfo = feignSentinelConfigInfo;
	}

	protected FeignRuleInitializer(ApplicationInfo applicationInfo, FeignSentinelConfigInfo feignSentinelConfigInfo, ConfigurableApplicationContext applicationContext) {
		this(applicationInfo, feignSentinelConfigInfo);
		doSetApplicationContext(applicationContext);
		doSetEnvironment(getApplicationContext().getEnvironment());
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		doSetApplicationContext(applicationContext);
		doSetEnvironment(applicationContext.getEnvironment());
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {

		final Class<?> mainClass = JvmUtil.deduceApplicationMainClass();

		logger.info("Sentinel starts loading default rules, mainClass {} .", mainClass);

		(null == mainClass ? (Runnable) () -> {
			throw new RuntimeException("can not fount main class");
		} : (Runnable) () -> {
			// With the repository disabled, no rules are built, fetched or pushed.
			if (!isRulesRepositoryEnabled()) {
				logger.info("Sentinel rules repository is disabled, and loading default rules ends.");
				return;
			}

			if (isFeignClientEnabled(mainClass)) {
				String[] feignClientDeclaredPackages = getFeignClientDeclaredPackages(mainClass);
				String[] feignClientPackages = null;
				/* Fall back to the main class package when no packages are declared. */
				if (!ArrayUtil.notEmptyArray(feignClientDeclaredPackages)) {
					feignClientPackages = new String[] {
							mainClass.getPackage().getName()
					};
				} else {
					feignClientPackages = feignClientDeclaredPackages;
				}

				initSentinelRules(feignClientPackages);
			}

			logger.info("Sentinel default downgrade rules processing completed.");
		}).run();

	}

	protected final String getAppName() {
		return applicationInfo.getName();
	}

	protected final String getAppGroup() {
		return applicationInfo.getGroup();
	}

	protected final String getDegradeDefaultRulesDataSourceKey() {
		return feignSentinelConfigInfo.getDegradeRule().getDefaultRulesDataSourceKey();
	}

	protected final long getFetchRulesTimeoutMills() {
		return feignSentinelConfigInfo.getFetchRulesTimeoutMills();
	}

	protected final ConfigurableApplicationContext getApplicationContext() {
		return applicationContextRef.get();
	}

	protected final ConfigurableEnvironment getEnvironment() {
		return environmentRef.get();
	}

	protected FeignRuleInitializer doSetApplicationContext(final ApplicationContext applicationContext) {
		// The cast requires a ConfigurableApplicationContext; any other context type throws
		// ClassCastException.
		applicationContextRef.compareAndSet(null, (ConfigurableApplicationContext) applicationContext);
		return this;
	}

	protected FeignRuleInitializer doSetEnvironment(final Environment environment) {
		environmentRef.compareAndSet(null, (ConfigurableEnvironment) environment);
		return this;
	}

	/**
	 * init feign rules
	 *
	 * @param feignClientPackages
	 * @return itself
	 */
	protected FeignRuleInitializer initSentinelRules(final String[] feignClientPackages) {
		// Degrade rules are initialised before flow rules.
		initSentinelDegradeRules(feignClientPackages);
		initSentinelFlowRules(feignClientPackages);
		return this;
	}

	/**
	 * init feign rules for degrade
	 *
	 * @param feignClientPackages
	 * @return itself
	 */
	protected FeignRuleInitializer initSentinelDegradeRules(final String[] feignClientPackages) {
		Set<Class> feignClientClass = getFeignClientClasses(feignClientPackages);
		List<DegradeRule> localDegradeRuleList = new ArrayList<>();
		for (Class clientClass : feignClientClass) {
			localDegradeRuleList.addAll(initDegradeRules(clientClass));
		}

		/* pull remote rules. only support degrade rules */
		List<DegradeRule> remoteDegradeRuleList = fetchRemoteDegradeRules();
		// A null or empty remote list means the local rules are pushed unchanged.
		if (Colls.emptyColl(remoteDegradeRuleList)) {
			pushRules(localDegradeRuleList);
			return this;
		}

		// processMerging changes localDegradeRuleList in place, so that same list is the one
		// pushed.
		return processMerging(localDegradeRuleList, remoteDegradeRuleList).pushRules(localDegradeRuleList);

	}

	/**
	 * init feign rules for flow
	 *
	 * @param feignClientPackages
	 * @return itself
	 */
	protected FeignRuleInitializer initSentinelFlowRules(final String[] feignClientPackages) {
		return this;
	}

	/**
	 * Reconcile remote rules and local rules to final push rule list.
	 * @param localDegradeRuleList local rules
	 * @param remoteDegradeRuleList remote rules
	 * @return itself
	 */
	public FeignRuleInitializer processMerging(final List<DegradeRule> localDegradeRuleList, final List<DegradeRule> remoteDegradeRuleList) {
		// A remote rule matches a local one of the same resource and strategy. An equal one is kept
		// once, a different one replaces it, and any other remote rule is appended.
		for (DegradeRule rule : remoteDegradeRuleList) {
			DegradeRule ldr = localDegradeRuleList.stream().filter(local -> Objects.equals(local.getResource(), rule.getResource()) && local.getGrade() == rule.getGrade()).findFirst().orElse(null);
			if (null != ldr) {
				if (ldr.equals(rule)) {
					continue;
				} else {
					localDegradeRuleList.remove(ldr);
					localDegradeRuleList.add(rule);
				}
			} else {
				localDegradeRuleList.add(rule);
			}
		}
		return this;
	}

	/**
	 * Register the default {@link DegradeRule}s for the methods of a feign client class.
	 *
	 * @param cls the feign client class
	 * @return the {@link DegradeRule}s extracted from the class
	 */
	protected List<DegradeRule> initDegradeRules(final Class cls) {
		List<DegradeRule> ruleList = new ArrayList<>();
		// @EnableFeignDegrade(enable = false) opts the class out. A class without the annotation
		// is included.
		EnableFeignDegrade enableFeignDegrade = (EnableFeignDegrade) cls.getAnnotation(EnableFeignDegrade.class);
		if (null != enableFeignDegrade && !enableFeignDegrade.enable()) {
			logger.info("The class '{}' has disabled the initialization default degrade rules", cls.getName());
			return ruleList;
		}
		FeignClient feignClient = AnnotatedElementUtils.getMergedAnnotation(cls, FeignClient.class);

		String classRequestMappingUrl = "";
		RequestMapping classRequestMapping = AnnotatedElementUtils.getMergedAnnotation(cls, RequestMapping.class);
		if (null != classRequestMapping && ArrayUtil.notEmptyArray(classRequestMapping.value())) {
			// Only the first class-level path is used. It is concatenated as is, with no slash
			// added between it and the base URL.
			classRequestMappingUrl = classRequestMapping.value()[0];
		}
		Boolean httpFlag = true;
		String baseUrl = null;
		String serviceUrl = feignClient.url();
		String serviceName = feignClient.name();
		// A url, resolved where it is a placeholder, is used without the scheme prefix. With a blank
		// url, a placeholder name is resolved and the scheme prefix is added. Otherwise the name is
		// used literally with the prefix.
		if (Strings.isNotBlank(serviceUrl)) {
            baseUrl = getEnvironment().resolvePlaceholders(serviceUrl);
        } else if (serviceName.startsWith(ANNOTATION_VALUE_PREFIX) && serviceName.endsWith(ANNOTATION_VALUE_SUFFIX)) {
            baseUrl = getEnvironment().resolvePlaceholders(serviceName);
            httpFlag = false;
        } else {
            baseUrl = serviceName;
            httpFlag = false;
        }

		// Only methods declared on this class are scanned. A method with none of the three mapping
		// annotations gets an empty resource name.
		for (Method method : cls.getDeclaredMethods()) {
			ruleList.add(buildDegradeRule(getResourceName(classRequestMappingUrl, baseUrl, method, httpFlag)));
		}
		// Sentinel's loadRules replaces the currently loaded degrade rules with this list. The
		// merged list from every client is handed to pushRules afterwards.
		DegradeRuleManager.loadRules(ruleList);
		return ruleList;
	}

	protected List<FlowRule> initFlowRules(final Class cls) {
		List<FlowRule> ruleList = new ArrayList<>();
		return ruleList;
	}

	private DegradeRule buildDegradeRule(final String resourceName) {
		// Slow-ratio breaker: a call taking longer than 2000 ms counts as slow. Within a 60000 ms
		// window of at least 30 calls, a slow ratio above 0.8 opens the breaker for 30 s. For
		// example, 25 slow calls out of 30 gives 0.83, which trips it.
		return new DegradeRule(resourceName).setGrade(CircuitBreakerStrategy.SLOW_REQUEST_RATIO.getType()).setCount(2000).setTimeWindow(30).setSlowRatioThreshold(0.8D)
				.setMinRequestAmount(30).setStatIntervalMs(60000);
	}

	/**
	 * get all class annotated with FeignClient
	 *
	 * @param packageNames
	 * @return all class annotated with FeignClient
	 */
	private Set<Class> getFeignClientClasses(String[] packageNames) {
		return new SpringClassScanner().scan(packageNames, FeignClient.class);
	}

	/**
	 * Get the final request path
	 *
	 * @param requestMappingPath from the value of RequestMapping annotated on the
	 *                           Class type
	 * @param serviceName        from FeignClient url or name.
	 * @param method             class method
	 * @param httpFlag           when true, no "http://" prefix is added, else the
	 *                           "http://" prefix is added.
	 * @return resource name like "GET:http://serviceId/path" or "GET:url/path"
	 */
	private String getResourceName(final String requestMappingPath, String serviceName, Method method, Boolean httpFlag) {
		String resourceName = "";
		RequestMapping methodRequestMapping = method.isAnnotationPresent(RequestMapping.class) ? AnnotatedElementUtils.getMergedAnnotation(method, RequestMapping.class) : null;
		if (null != methodRequestMapping) {
			String mrm = ArrayUtil.notEmptyArray(methodRequestMapping.value()) ? methodRequestMapping.value()[0] : "";
			RequestMethod mMethod = null;
			if (methodRequestMapping.method().length > 0) {
				mMethod = methodRequestMapping.method()[0];
			}
			if (!httpFlag) {
				if (mMethod != null) {
					resourceName = mMethod + ":" + HTTP_PROTOCOL_PREFIX + serviceName + requestMappingPath + (mrm.startsWith("/") ? mrm : "/" + mrm);
				} else {
					resourceName = "GET:" + HTTP_PROTOCOL_PREFIX + serviceName + requestMappingPath + (mrm.startsWith("/") ? mrm : "/" + mrm);
				}
			} else {
				if (mMethod != null) {
					resourceName = mMethod + ":" + serviceName + requestMappingPath + (mrm.startsWith("/") ? mrm : "/" + mrm);
				} else {
					resourceName = "GET:" + serviceName + requestMappingPath + (mrm.startsWith("/") ? mrm : "/" + mrm);
				}
			}

		}

		PostMapping methodPostMapping = AnnotatedElementUtils.getMergedAnnotation(method, PostMapping.class);
		if (null != methodPostMapping) {
			String mpm = ArrayUtil.notEmptyArray(methodPostMapping.value()) ? methodPostMapping.value()[0] : "";
			if (!httpFlag) {
				resourceName = "POST:" + HTTP_PROTOCOL_PREFIX + serviceName + requestMappingPath + (mpm.startsWith("/") ? mpm : "/" + mpm);
			} else {
				resourceName = "POST:" + serviceName + requestMappingPath + (mpm.startsWith("/") ? mpm : "/" + mpm);
			}

		}

		GetMapping methodGetMapping = AnnotatedElementUtils.getMergedAnnotation(method, GetMapping.class);
		if (null != methodGetMapping) {
			String mgm = ArrayUtil.notEmptyArray(methodGetMapping.value()) ? methodGetMapping.value()[0] : "";
			if (!httpFlag) {
				resourceName = "GET:" + HTTP_PROTOCOL_PREFIX + serviceName + requestMappingPath + (mgm.startsWith("/") ? mgm : "/" + mgm);
			} else {
				resourceName = "GET:" + serviceName + requestMappingPath + (mgm.startsWith("/") ? mgm : "/" + mgm);
			}

		}
		return resourceName;

	}

	/**
	 * Get the rules config.
	 * @return rules config
	 */
	public abstract String getRulesConfig();

	/**
	 * Push the rules.
	 * @param rules rules
	 * @return itself
	 */
	public abstract FeignRuleInitializer pushRules(final List<DegradeRule> rules);

	/**
	 * flag for rules repository is enabled
	 * @return true/false
	 */
	protected abstract boolean isRulesRepositoryEnabled();

	/**
	 * init rules repository
	 */
	protected abstract void initRulesRepository();

	/**
	 * flag for FeignClient is enabled
	 * @param mainClass the entrance class of application
	 * @return true is enabled else false
	 */
	protected abstract boolean isFeignClientEnabled(Class<?> mainClass);

	/**
	 * get package names that FeignClients is declared
	 * @param mainClass the entrance class of application
	 * @return package names
	 */
	protected abstract String[] getFeignClientDeclaredPackages(Class<?> mainClass);

	/**
	 * fetch the remote degrade rules for merging
	 * @return the remote degrade rules
	 */
	protected abstract List<DegradeRule> fetchRemoteDegradeRules();
}
