/*
 * Supplies the platform's Feign request interceptor, creating a new one on each call.
 */
package org.zenritec.sentinel.feign.config;

import feign.RequestInterceptor;

import org.zenritec.feign.core.context.internal.DefaultPlatformFeignRequestInterceptor;

public class SentinelFeignConfigurer {

	public RequestInterceptor requestInterceptor() {
		return new DefaultPlatformFeignRequestInterceptor();
	}
}
