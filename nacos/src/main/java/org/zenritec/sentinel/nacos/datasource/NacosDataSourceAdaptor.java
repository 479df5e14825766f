/*
 * Translates the singleton Nacos data-source option into JVM system properties so that Sentinel
 * rule sources are configured per rule type. For each of five rule types it writes three
 * properties: the rule key, a namespace built from the Sentinel namespace name plus the
 * application name, and the rule type itself. Every adaptor instance uses the same singleton
 * option. getDefault returns one shared adaptor, created on first use.
 */
package org.zenritec.sentinel.nacos.datasource;

import javax.validation.constraints.NotNull;

import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.sentinel.base.datasource.AbstractDataSourceAdaptor;
import org.zenritec.sentinel.nacos.cluster.client.NacosSingletonClusterDataSourceOption;

/**
 * @program: zodiac-sentinel
 * @description: nacos data source adaptor
 * 
 */
public class NacosDataSourceAdaptor extends AbstractDataSourceAdaptor {

    /**
     * Taken from the singleton when the adaptor is constructed, so every adaptor reads the same
     * fixed keys.
     */
    private final NacosSingletonClusterDataSourceOption dataSourceOption = NacosSingletonClusterDataSourceOption.getInstance();

    public NacosDataSourceAdaptor() {

    }

    public NacosDataSourceAdaptor(String applicationName) {
        super(applicationName);
    }

    public NacosDataSourceAdaptor(String applicationName, String baseConfPrefix) {
        super(applicationName, baseConfPrefix);
    }

    @Override
    protected void doAdapt(ConfigurableEnvironment environment, String sentinelAppName,
                           String sentinelConfigPropertyFormat) {

        // 设置DataSource
        NacosSingletonClusterDataSourceOption dataSourceOption = obtainDataSourceOption();

        // flow-rule-type
        System.setProperty(String.format(sentinelConfigPropertyFormat, "flow", "flowRulesKey"), dataSourceOption.getFlowDataId());
        // The format takes two arguments, rule type then property name, so a format such as
        // "p.%s.%s" gives the key "p.flow.namespaceName". The value joins the two names with no
        // separator, and a null application name would appear as the text "null".
        System.setProperty(String.format(sentinelConfigPropertyFormat, "flow", "namespaceName"), dataSourceOption.getSentinelNamespaceName() + sentinelAppName);
        // These are JVM-wide system properties, so a later doAdapt call with another application
        // name overwrites these values.
        System.setProperty(String.format(sentinelConfigPropertyFormat, "flow", "rule-type"), "flow");

        // degrade-rule-type
        System.setProperty(String.format(sentinelConfigPropertyFormat, "degrade", "flowRulesKey"), dataSourceOption.getDegradeDataId());
        // Every rule type stores its key under the property name flowRulesKey, and only the
        // rule-type argument tells these entries apart.
        System.setProperty(String.format(sentinelConfigPropertyFormat, "degrade", "namespaceName"), dataSourceOption.getSentinelNamespaceName() + sentinelAppName);
        System.setProperty(String.format(sentinelConfigPropertyFormat, "degrade", "rule-type"), "degrade");

        // authority-rule-type
        System.setProperty(String.format(sentinelConfigPropertyFormat, "authority", "flowRulesKey"), dataSourceOption.getAuthorityDataId());
        System.setProperty(String.format(sentinelConfigPropertyFormat, "authority", "namespaceName"), dataSourceOption.getSentinelNamespaceName() + sentinelAppName);
        System.setProperty(String.format(sentinelConfigPropertyFormat, "authority", "rule-type"), "authority");

        // system-rule-type
        System.setProperty(String.format(sentinelConfigPropertyFormat, "system", "flowRulesKey"), dataSourceOption.getSystemDataId());
        System.setProperty(String.format(sentinelConfigPropertyFormat, "system", "namespaceName"), dataSourceOption.getSentinelNamespaceName() + sentinelAppName);
        System.setProperty(String.format(sentinelConfigPropertyFormat, "system", "rule-type"), "system");

        // param-flow-rule-type
        System.setProperty(String.format(sentinelConfigPropertyFormat, "param-flow", "flowRulesKey"), dataSourceOption.getParamFlowDataId());
        System.setProperty(String.format(sentinelConfigPropertyFormat, "param-flow", "namespaceName"), dataSourceOption.getSentinelNamespaceName() + sentinelAppName);
        System.setProperty(String.format(sentinelConfigPropertyFormat, "param-flow", "rule-type"), "param-flow");
    }

    /**
     * Returns the field, which is never null because it is assigned from the singleton during
     * construction.
     */
    @Override
    @NotNull
    protected NacosSingletonClusterDataSourceOption obtainDataSourceOption() {
        return dataSourceOption;
    }

    public static NacosDataSourceAdaptor getDefault() {
        return NacosDataSourceAdaptor.NacosDataSourceAdaptorHolder.DEFAULT;
    }

    private static class NacosDataSourceAdaptorHolder {

        /**
         * Created once, on the first getDefault call, through the no-argument constructor, so the
         * inherited application name and prefix keep the superclass defaults.
         */
        private static final NacosDataSourceAdaptor DEFAULT = new NacosDataSourceAdaptor();

    }
}
