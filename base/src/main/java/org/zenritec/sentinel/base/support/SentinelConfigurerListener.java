package org.zenritec.sentinel.base.support;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.transport.config.TransportConfig;

import org.slf4j.Logger;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.lang.Strings;
import org.zenritec.commons.util.spring.Springs;
import org.zenritec.sentinel.base.datasource.DataSourceAdaptor;

public abstract class SentinelConfigurerListener implements SpringApplicationRunListener, Ordered {

    protected Logger logger = SmartSlf4jLoggerFactory.getLogger(getClass());

    private static final String DEFAULT_SENTINEL_DASHBOARD_VALUE = "http://localhost:8088";

    /**
     * Spring Boot creates run listeners through this (SpringApplication, String[]) constructor
     * signature, so it must stay.
     */
    public SentinelConfigurerListener(SpringApplication application, String[] args) {

    }

    @Override
    public void starting() {

    }

    /**
     * Final, so the step order below is fixed. Subclasses hook in through prePrepare, postPrepare,
     * preparedFilter and obtainDataSourceAdaptor. Spring Cloud's bootstrap environment is left
     * unprepared.
     */
    @Override
    public final void environmentPrepared(ConfigurableEnvironment environment) {
        if (Springs.isSpringCloudContext(environment)) {
            logger.warn("The current is SpringCloud Bootstrap environment, and environment will not be  prepared.");
            return;
        }

        // Reads false when the property is absent.
        boolean sentinelEnabled = environment.getProperty("sentinel.enabled", boolean.class, false);
        if (!sentinelEnabled) {
            logger.warn("The '{}' is {}, and environment will be prepared.", "sentinel.enabled", sentinelEnabled);
        }

        // Steps run in this order: pre hook, common, dashboard, data source, monitor, filter, post
        // hook.
        this.prePrepare(environment);
        this.preparedCommon(environment);
        this.preparedDashboard(environment);
        this.preparedDataSource(environment);
        this.preparedMonitor(environment);
        this.preparedFilter(environment);
        this.postPrepare(environment);
    }


    @Override
    public void contextPrepared(ConfigurableApplicationContext context) {

    }

    @Override
    public void contextLoaded(ConfigurableApplicationContext context) {

    }

    @Override
    public void started(ConfigurableApplicationContext context) {

    }

    @Override
    public void running(ConfigurableApplicationContext context) {

    }

    @Override
    public void failed(ConfigurableApplicationContext context, Throwable exception) {

    }


    /**
     * Perform preparation for the environment, before prepare.
     *
     * @param environment The current environment, must be instance of {@code ConfigurableEnvironment}.
     */
    protected void prePrepare(ConfigurableEnvironment environment) {

    }

    /**
     * Perform preparation for the environment, after prepare.
     *
     * @param environment The current environment, must be instance of {@code ConfigurableEnvironment}.
     */
    protected void postPrepare(ConfigurableEnvironment environment) {

    }

    protected final void preparedCommon(ConfigurableEnvironment environment) {

    }

    protected final void preparedDashboard(ConfigurableEnvironment environment) {
        // sentinel.dashboard.host wins over platform.sentinel.dashboard.host. When both are absent
        // or empty, the default local address is used. It is handed on as Sentinel's dashboard
        // setting.
        String sentinelDashboard = environment.getProperty("sentinel.dashboard.host",
                environment.getProperty("platform.sentinel.dashboard.host"));
        if (Strings.isEmpty(sentinelDashboard)) {
            sentinelDashboard = DEFAULT_SENTINEL_DASHBOARD_VALUE;
        }
        SentinelConfig.setConfig(TransportConfig.CONSOLE_SERVER, sentinelDashboard);
    }

    protected final void preparedDataSource(ConfigurableEnvironment environment) {

        DataSourceAdaptor dataSourceAdaptor = obtainDataSourceAdaptor();
        // Without an adaptor the data source step is skipped, and the remaining steps still run.
        if (null == dataSourceAdaptor) {
            logger.warn("Sentinel dataSource daaptor is null, and dataSource will not be prepared.");
            return;
        }

        dataSourceAdaptor.adapt(environment);
    }

    protected final void preparedMonitor(ConfigurableEnvironment environment) {

    }

    protected void preparedFilter(ConfigurableEnvironment environment) {

    }

    /**
     * May return null, in which case no data source preparation happens.
     */
    protected abstract DataSourceAdaptor obtainDataSourceAdaptor();

}
