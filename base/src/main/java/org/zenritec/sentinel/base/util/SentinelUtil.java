package org.zenritec.sentinel.base.util;

import org.zenritec.commons.util.Classes;

@SuppressWarnings("ALL")
public abstract class SentinelUtil {

    /**
     * With a private constructor on an abstract class, nothing outside this class can instantiate
     * or extend it, so it only holds static checks.
     */
    private SentinelUtil() {
    }

    /*
     * Sentinel Base Feature is Enabled if `Sentinel core`, `Sentinel AspectJ`,
     * `Sentinel Cluster Client`, ... is present.
     */
    public static boolean isSentinelBaseInfraEnabled() {
        // All seven modules must be present; a single missing one turns this and every combined
        // check below false. The && chain stops at the first absent class.
        return isCorePresentEnabled() && isAspectPresentEnabled() && isClusterClientPresentEnabled()
                && isDataSourcePresentEnabled() && isGatewayPresentEnabled() && isParamFlowPresentEnabled()
                && isTransportCommonPresentEnabled();
    }

    public static boolean isCorePresentEnabled() {
        // Each module is detected by one marker class given by name as a string, so this class has
        // no compile-time dependency on Sentinel.
        return Classes.isPresent("com.alibaba.csp.sentinel.Env");
    }

    public static boolean isAspectPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.annotation.aspectj.SentinelResourceAspect");
    }

    public static boolean isClusterClientPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.cluster.client.DefaultClusterTokenClient");
    }

    public static boolean isDataSourcePresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.datasource.ReadableDataSource");
    }

    public static boolean isGatewayPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.adapter.gateway.common.api.ApiDefinition");
    }

    public static boolean isParamFlowPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowSlot");
    }

    public static boolean isTransportCommonPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.command.CommandCenterProvider");
    }

    /**
     * Sentinel Webflux feature is present or not.
     * 
     * @return whether the Sentinel Webflux adapter is on the classpath
     */
    public static boolean isWebFluxPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.adapter.spring.webflux.callback.BlockRequestHandler");
    }

    /**
     * Sentinel Webmvc feature is present or not.
     * 
     * @return whether the Sentinel Webmvc adapter is on the classpath
     */
    public static boolean isWebMvcPresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler");
    }

    /**
     * Sentinel Webflux feature is enabled or not.
     * 
     * @return whether the Sentinel base infrastructure and the Webflux adapter are present
     */
    public static boolean isWebReactivePresentEnabled() {
        // Nothing is cached: every call repeats the full base-infrastructure lookup before the
        // adapter check.
        return isSentinelBaseInfraEnabled() && isWebFluxPresentEnabled();
    }

    /**
     * Sentinel Webmvc feature is enabled or not.
     * 
     * @return whether the Sentinel base infrastructure and the Webmvc adapter are present
     */
    public static boolean isWebServletPresentEnabled() {
        return isSentinelBaseInfraEnabled() && isWebMvcPresentEnabled();
    }

    /*
     * Apollo related features.
     */
    public static boolean isApolloDataSourcePresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.datasource.apollo.ApolloDataSource");
    }

    public static boolean isApolloPresentEnabled() {
        // The data-source class alone is not enough; the base infrastructure must be present too.
        return isSentinelBaseInfraEnabled() && isApolloDataSourcePresentEnabled();
    }

    /*
     * Nacos related features.
     */
    public static boolean isNacosDataSourcePresentEnabled() {
        return Classes.isPresent("com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource");
    }

    public static boolean isNacosPresentEnabled() {
        return isSentinelBaseInfraEnabled() && isNacosDataSourcePresentEnabled();
    }
}
