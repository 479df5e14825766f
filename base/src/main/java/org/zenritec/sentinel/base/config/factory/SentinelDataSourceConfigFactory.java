/*
 * Base contract for factories that expose a data source together with its runtime type.
 */
package org.zenritec.sentinel.base.config.factory;

public interface SentinelDataSourceConfigFactory<DS> {

    DS getDataSource();

    Class<DS> getDataSourceType();
}
