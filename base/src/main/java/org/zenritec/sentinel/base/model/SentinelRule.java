package org.zenritec.sentinel.base.model;

/**
 * The rule kinds that the data source adaptors name.
 */
public enum SentinelRule {
    flow,
    degrade,
    param_flow,
    system,
    authority;
}
