/*
 * Connects the Nacos data source adaptor to the base Sentinel configurer listener. The constructor
 * takes the process-wide adaptor only when the Nacos data source is enabled, and the base class
 * reads it back through obtainDataSourceAdaptor.
 */
package org.zenritec.sentinel.nacos.datasource;

import org.springframework.boot.SpringApplication;
import org.zenritec.sentinel.base.constants.SentinelOrderConstants;
import org.zenritec.sentinel.base.datasource.DataSourceAdaptor;
import org.zenritec.sentinel.base.support.SentinelConfigurerListener;
import org.zenritec.sentinel.base.util.SentinelUtil;

/**
 * @program: zodiac-sentinel
 * @description: Nacos config listener
 * 
 */
public class SentinelNacosConfigurerListener extends SentinelConfigurerListener {

    private DataSourceAdaptor dataSourceAdaptor;

    public SentinelNacosConfigurerListener(SpringApplication application, String[] args) {
        super(application, args);

        // When the Nacos data source is absent, dataSourceAdaptor stays null, and
        // obtainDataSourceAdaptor then returns null.
        if (!SentinelUtil.isNacosDataSourcePresentEnabled()) {
            logger.warn("Sentinel Nacos dataSource is not present, and Nacos configurer listener will be ignored.");
            return;
        }
        // Every listener instance gets the same shared adaptor, so all of them write system
        // properties for the same data ids.
        dataSourceAdaptor = NacosDataSourceAdaptor.getDefault();
    }


    @Override
    public int getOrder() {
        return SentinelOrderConstants.NACOS_ADAPTOR_ORDER;
    }

    @Override
    protected DataSourceAdaptor obtainDataSourceAdaptor() {
        // The field is set at most once, in the constructor, and never reassigned.
        return dataSourceAdaptor;
    }
}
