/*
 * Builds an application name and a property-key format, then hands both to a subclass that adapts
 * a Spring environment to a data source. The final adapt method reads the option from
 * obtainDataSourceOption, joins the fixed prefix with the option's type, and calls doAdapt once.
 * Subclasses may reshape the prefix through obtainBaseConfPrefix during construction.
 */
package org.zenritec.sentinel.base.datasource;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.commons.logging.SmartSlf4jLoggerFactory;
import org.zenritec.commons.util.lang.Strings;

public abstract class AbstractDataSourceAdaptor implements DataSourceAdaptor
{
    protected final Logger logger = SmartSlf4jLoggerFactory.getLogger(getClass());
    /**
     * Fixed at construction and may be null, in which case adapt leaves the prefix out of the
     * format.
     */
    private final String   baseConfPrefix;
    private String         applicationName;

    public AbstractDataSourceAdaptor() {
        this(null);
    }

    public AbstractDataSourceAdaptor(String applicationName) {
        this(applicationName, null);
    }

    public AbstractDataSourceAdaptor(String applicationName, String baseConfPrefix) {
        this.applicationName = applicationName;
        // The prefix passes through obtainBaseConfPrefix while this constructor runs, so an
        // override executes before subclass fields are initialized.
        this.baseConfPrefix = obtainBaseConfPrefix(baseConfPrefix);
    }

    /**
     * The default keeps the given prefix unchanged, including null.
     */
    protected String obtainBaseConfPrefix(String baseConfPrefix) {
        return baseConfPrefix;
    }

    /**
     * Delegates on every call, so adapt gets whatever obtainDataSourceOption returns at that
     * moment.
     */
    @Override
    @NotNull
    public AbstractDataSourceOption getDataSourceOption() {
        return obtainDataSourceOption();
    }

    @Override
    public final void adapt(ConfigurableEnvironment environment) {
        // Strings.trimTo combines the constructor's name with the environment's
        // spring.application.name, and the result reaches doAdapt as appName.
        final String appName = Strings.trimTo(this.applicationName, environment.getProperty("spring.application.name"));
        final AbstractDataSourceOption dataSourceOption = getDataSourceOption();
        // With prefix "app.ds" and type nacos this gives "app.ds.%s.nacos.%s". Without a prefix
        // the format starts with a dot: ".%s.nacos.%s".
        String baseConfFormat = null != getBaseConfPrefix() ?
                                    getBaseConfPrefix() + ".%s." + dataSourceOption
                                            .getDataSourceType() + ".%s" :
                                    ".%s." + dataSourceOption.getDataSourceType() + ".%s";

        this.doAdapt(environment, appName, baseConfFormat);
    }

    protected final String getBaseConfPrefix() {
        return this.baseConfPrefix;
    }

    protected final String getApplicationName() {
        return applicationName;
    }

    /**
     * baseConfFormat has two %s slots around the data source type, which the subclass fills.
     */
    protected abstract void doAdapt(ConfigurableEnvironment environment, String appName, String baseConfFormat);

    @NotNull
    protected abstract AbstractDataSourceOption obtainDataSourceOption();
}
