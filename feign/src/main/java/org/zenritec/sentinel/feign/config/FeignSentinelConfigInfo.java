/*
 * Holds Sentinel settings for Feign clients: an on switch that defaults to true, a limit on
 * waiting for remote rules that defaults to 10,000 ms, and nested degrade-rule settings. Equality
 * and hashing cover all three.
 */
package org.zenritec.sentinel.feign.config;

import java.util.Objects;

public class FeignSentinelConfigInfo {

	public final static long DEFAULT_FETCH_RULES_TIMEOUT_MILLS = 10 * 1000; // 10 seconds

	/**
	 * Whether to support sentinel.
	 */
	private boolean enabled = true;

	/**
	 * Obtain the maximum waiting time for remote rules in milliseconds.
	 */
	private long fetchRulesTimeoutMills = DEFAULT_FETCH_RULES_TIMEOUT_MILLS;

	/**
	 * This object is created once and exposed by its getter, so callers change it in place rather
	 * than replacing it.
	 */
	private final FeignSentinelRuleInfo degradeRule = new FeignSentinelRuleInfo();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getFetchRulesTimeoutMills() {
		return fetchRulesTimeoutMills;
	}

	public void setFetchRulesTimeoutMills(long fetchRulesTimeoutMills) {
		// Zero or a negative value is ignored and keeps the current timeout; for example, a value
		// of 0 leaves 10000.
		if (fetchRulesTimeoutMills > 0L) {
			this.fetchRulesTimeoutMills = fetchRulesTimeoutMills;
		}
	}

	public FeignSentinelRuleInfo getDegradeRule() {
		return degradeRule;
	}

	@Override
	public int hashCode() {
		return Objects.hash(degradeRule, enabled, fetchRulesTimeoutMills);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FeignSentinelConfigInfo other = (FeignSentinelConfigInfo) obj;
		return Objects.equals(degradeRule, other.degradeRule) && enabled == other.enabled && fetchRulesTimeoutMills == other.fetchRulesTimeoutMills;
	}

	@Override
	public String toString() {
		return "FeignSentinelConfigInfo [enabled=" + enabled + ", fetchRulesTimeoutMills=" + fetchRulesTimeoutMills + ", degradeRule=" + degradeRule + "]";
	}

}
