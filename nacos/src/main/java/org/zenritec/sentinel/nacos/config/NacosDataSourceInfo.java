/*
 * Gives the Nacos module its own name for the shared Nacos data-source settings, adding no
 * members.
 */
package org.zenritec.sentinel.nacos.config;

import org.zenritec.sentinel.base.datasource.model.SentinelNacosDataSourceInfo;

public class NacosDataSourceInfo extends SentinelNacosDataSourceInfo {
}
