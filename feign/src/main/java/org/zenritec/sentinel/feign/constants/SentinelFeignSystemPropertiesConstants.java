/*
 * Property keys for Feign Sentinel, including the switch key "feign.sentinel.enabled".
 */
package org.zenritec.sentinel.feign.constants;

public class SentinelFeignSystemPropertiesConstants {
	public interface Spring {
		public static final String FEIGN_SENTINEL_PREFIX = "feign.sentinel";

		public static final String FEIGN_SENTINEL_ENABLED = FEIGN_SENTINEL_PREFIX + ".enabled";

	}
}
