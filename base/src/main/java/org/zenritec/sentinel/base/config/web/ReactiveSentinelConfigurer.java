/*
 * Builds the Sentinel WebFlux pieces for reactive applications: a platform block-request handler,
 * the block exception handler and the filter. The view resolvers and codec configurer are held
 * only to construct the exception handler. Each method returns a new instance per call, so a
 * caller that needs one shared instance must keep it itself.
 */
package org.zenritec.sentinel.base.config.web;

import com.alibaba.csp.sentinel.adapter.spring.webflux.SentinelWebFluxFilter;
import com.alibaba.csp.sentinel.adapter.spring.webflux.callback.BlockRequestHandler;
import com.alibaba.csp.sentinel.adapter.spring.webflux.exception.SentinelBlockExceptionHandler;

import java.util.List;

import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.result.view.ViewResolver;
import org.zenritec.sentinel.base.client.callback.reactive.ReactivePlatformBlockFallbackHandler;

public class ReactiveSentinelConfigurer {

  private final List<ViewResolver> viewResolvers;
  private final ServerCodecConfigurer serverCodecConfigurer;

  public ReactiveSentinelConfigurer(List<ViewResolver> viewResolvers,
                            ServerCodecConfigurer serverCodecConfigurer) {
    this.viewResolvers = viewResolvers;
    this.serverCodecConfigurer = serverCodecConfigurer;
  }

  /**
   * Returns the platform's reactive fallback for blocked requests; it takes no configuration from
   * this class.
   */
  public BlockRequestHandler blockRequestHandler(){
    return new ReactivePlatformBlockFallbackHandler();
  }


  public SentinelBlockExceptionHandler sentinelBlockExceptionHandler() {
    return new SentinelBlockExceptionHandler(viewResolvers, serverCodecConfigurer);
  }


  public SentinelWebFluxFilter sentinelWebFluxFilter() {
    return new SentinelWebFluxFilter();
  }

}
