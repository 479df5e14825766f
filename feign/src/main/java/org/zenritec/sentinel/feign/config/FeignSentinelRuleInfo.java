/*
 * Holds one key for default rule settings, and its equality, hash and text form all depend on that
 * key alone. In the Nacos initializer test the key must equal the info key given to
 * SentinelDataSourcesContext.addDataSource; without it, nothing is published.
 */
package org.zenritec.sentinel.feign.config;

import java.util.Objects;

/**
 * Default rule settings; the key names the data source info whose repository keeps the rules.
 */
public class FeignSentinelRuleInfo {

	private String defaultRulesDataSourceKey;

	public String getDefaultRulesDataSourceKey() {
		return defaultRulesDataSourceKey;
	}

	public void setDefaultRulesDataSourceKey(String defaultRulesDataSourceKey) {
		this.defaultRulesDataSourceKey = defaultRulesDataSourceKey;
	}

	@Override
	public int hashCode() {
		return Objects.hash(defaultRulesDataSourceKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return Objects.equals(defaultRulesDataSourceKey, ((FeignSentinelRuleInfo) obj).defaultRulesDataSourceKey);
	}

	@Override
	public String toString() {
		return "FeignSentinelRuleInfo [defaultRulesDataSourceKey=" + defaultRulesDataSourceKey + "]";
	}

}
