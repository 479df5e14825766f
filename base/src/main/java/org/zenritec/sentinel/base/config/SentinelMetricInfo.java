/*
 * Declares no members, so instances carry no settings.
 */
package org.zenritec.sentinel.base.config;

public class SentinelMetricInfo {
}
