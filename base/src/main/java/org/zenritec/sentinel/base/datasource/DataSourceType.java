/*
 * Lists the kinds of data source that an option can name.
 */
package org.zenritec.sentinel.base.datasource;

public enum  DataSourceType
{
    file,
    nacos,
    zk,
    apollo,
    redis,
    consul;
}
