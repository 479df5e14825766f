/*
 * Ordering values for two data source adaptors, the second one above the first.
 */
package org.zenritec.sentinel.base.constants;

public interface SentinelOrderConstants {
    int NACOS_ADAPTOR_ORDER = 2;
    int APOLLO_ADAPTOR_ORDER = NACOS_ADAPTOR_ORDER + 1;
}
