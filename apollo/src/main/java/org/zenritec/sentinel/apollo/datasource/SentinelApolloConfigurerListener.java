/*
 * Supplies the shared default ApolloDataSourceAdaptor through obtainDataSourceAdaptor when the
 * Apollo data source is enabled at construction, and null otherwise.
 */
package org.zenritec.sentinel.apollo.datasource;

import org.springframework.boot.SpringApplication;
import org.zenritec.sentinel.base.constants.SentinelOrderConstants;
import org.zenritec.sentinel.base.datasource.DataSourceAdaptor;
import org.zenritec.sentinel.base.support.SentinelConfigurerListener;
import org.zenritec.sentinel.base.util.SentinelUtil;

public class SentinelApolloConfigurerListener extends SentinelConfigurerListener {

    /**
     * Set only in the constructor, and only when Apollo is enabled, so every enabled listener
     * holds the same lazily built default adaptor.
     */
    private DataSourceAdaptor dataSourceAdaptor;

    /**
     * When the Apollo data source is not enabled, only a warning is logged. dataSourceAdaptor then
     * stays null, and obtainDataSourceAdaptor returns null.
     */
    public SentinelApolloConfigurerListener(SpringApplication application, String[] args) {
        super(application, args);
        if (!SentinelUtil.isApolloDataSourcePresentEnabled()) {
            logger.warn("Sentinel Apollo dataSource is not present, and Apollo configurer listener will be ignored.");
            return;
        }
        this.dataSourceAdaptor = ApolloDataSourceAdaptor.getDefault();
    }

    @Override
    public int getOrder() {
        // The position comes from a shared constant, so this listener's ordering against other
        // configurer listeners is changed there, not here.
        return SentinelOrderConstants.APOLLO_ADAPTOR_ORDER;
    }

    @Override
    protected DataSourceAdaptor obtainDataSourceAdaptor() {
        return this.dataSourceAdaptor;
    }
}
