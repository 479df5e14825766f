/*
 * Wires Sentinel's Spring MVC interceptor from the project name, the shared SentinelConfigInfo and
 * optional supplied components. sentinelWebMvcConfig fills a config, preferring each supplied
 * component over a default; sentinelWebInterceptor wraps that config; addInterceptors registers a
 * supplied interceptor using the HTTP filter settings. The Optional arguments must be non-null,
 * empty when absent, because they are dereferenced unchecked.
 */
package org.zenritec.sentinel.base.config.web;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.SentinelWebInterceptor;
import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler;
import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.RequestOriginParser;
import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.UrlCleaner;
import com.alibaba.csp.sentinel.adapter.spring.webmvc.config.SentinelWebMvcConfig;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.lang.Strings;
import org.zenritec.sentinel.base.client.callback.servlet.ServletPlatformBlockFallbackHandler;
import org.zenritec.sentinel.base.client.callback.servlet.parser.DefaultRequestOriginParser;
import org.zenritec.sentinel.base.config.SentinelConfigInfo;
import org.zenritec.sentinel.base.config.SentinelFilterInfo;

public class ServletSentinelConfigurer implements WebMvcConfigurer {

    private final static Logger log = SmartSlf4jLoggerFactory.getLogger(ServletSentinelConfigurer.class);

    private String                      projectName;
    private final SentinelConfigInfo    sentinelConfigInfo;
    private Optional<UrlCleaner>        urlCleanerOptional;
    private Optional<BlockExceptionHandler>     blockExceptionHandlerOptional;
    private Optional<RequestOriginParser>           requestOriginParserOptional;
    private Optional<SentinelWebInterceptor>        sentinelWebInterceptorOptional;

    public ServletSentinelConfigurer(String projectName,
                                 SentinelConfigInfo sentinelConfigInfo,
                                 Optional<UrlCleaner> urlCleanerOptional,
                                 Optional<BlockExceptionHandler> blockExceptionHandlerOptional,
                                 Optional<RequestOriginParser> requestOriginParserOptional,
                                 Optional<SentinelWebInterceptor> sentinelWebInterceptorOptional) {

        // Only projectName is null-checked; it feeds the default origin parser, so a missing name
        // fails here rather than at request time.
        this.projectName = Objects.requireNonNull(projectName, "projectName");

        this.sentinelConfigInfo = sentinelConfigInfo;
        this.urlCleanerOptional = urlCleanerOptional;

        this.blockExceptionHandlerOptional = blockExceptionHandlerOptional;

        this.requestOriginParserOptional = requestOriginParserOptional;

        this.sentinelWebInterceptorOptional = sentinelWebInterceptorOptional;
    }

    /**
     * Adds nothing when no interceptor was supplied; otherwise getHttp() and getFilter() must
     * return non-null values.
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {

        if(!sentinelWebInterceptorOptional.isPresent()) {
            return;
        }
        // The order places this interceptor among the other registered ones, and the URL patterns
        // limit which request paths it sees.
        SentinelFilterInfo filterConfig = sentinelConfigInfo.getHttp().getFilter();
        registry.addInterceptor(sentinelWebInterceptorOptional.get())
                .order(filterConfig.getOrder())
                .addPathPatterns(filterConfig.getUrlPatterns());

        log.info("[Sentinel Starter] register SentinelWebInterceptor with urlPatterns: {}.",
                filterConfig.getUrlPatterns());

    }


    /**
     * Creates a new platform fallback handler per call; sentinelWebMvcConfig uses it as the last
     * choice.
     */
    public BlockExceptionHandler blockExceptionHandler() {
        return new ServletPlatformBlockFallbackHandler();
    }


    /**
     * Builds the same projectName-bound parser that sentinelWebMvcConfig installs when none is
     * supplied.
     */
    public DefaultRequestOriginParser requestOriginParser() {
        return new DefaultRequestOriginParser(projectName);
    }


    public SentinelWebMvcConfig sentinelWebMvcConfig() {
        SentinelWebMvcConfig sentinelWebMvcConfig = new SentinelWebMvcConfig();
        sentinelWebMvcConfig.setHttpMethodSpecify(sentinelConfigInfo.getHttp().isHttpMethodSpecify());
        sentinelWebMvcConfig.setWebContextUnify(sentinelConfigInfo.getHttp().isWebContextUnify());

        // Precedence: a supplied handler wins; else a non-blank block page gets a redirect; else
        // the platform fallback. E.g. with no handler and block page "/blocked", a blocked request
        // is redirected to "/blocked".
        if(blockExceptionHandlerOptional.isPresent()){
            blockExceptionHandlerOptional.ifPresent(sentinelWebMvcConfig::setBlockExceptionHandler);
        } else {
            if(Strings.notBlank(sentinelConfigInfo.getBlockPage())) {
                // The page is read from sentinelConfigInfo when a request is blocked, not when
                // this config is built.
                sentinelWebMvcConfig.setBlockExceptionHandler((request, response, e) -> response.sendRedirect(sentinelConfigInfo.getBlockPage()));
            } else {
                sentinelWebMvcConfig.setBlockExceptionHandler(blockExceptionHandler());
            }
        }

        // With no cleaner supplied, this config's cleaner is left as it is.
        urlCleanerOptional.ifPresent(sentinelWebMvcConfig::setUrlCleaner);

        // A supplied origin parser wins; otherwise one bound to projectName is used.
        if(requestOriginParserOptional.isPresent()){
            requestOriginParserOptional.ifPresent(sentinelWebMvcConfig::setOriginParser);
        } else {
            sentinelWebMvcConfig.setOriginParser(new DefaultRequestOriginParser(projectName));
        }
        return sentinelWebMvcConfig;
    }

    /**
     * Pass the config from sentinelWebMvcConfig so the handler and parser choices above take
     * effect.
     */
    public SentinelWebInterceptor sentinelWebInterceptor(SentinelWebMvcConfig sentinelWebMvcConfig) {
        return new SentinelWebInterceptor(sentinelWebMvcConfig);
    }
}
