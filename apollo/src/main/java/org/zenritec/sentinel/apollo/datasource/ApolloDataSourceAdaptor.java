/*
 * Publishes JVM system properties that describe five Sentinel rule sources backed by Apollo: flow,
 * degrade, authority, system and param-flow. doAdapt overrides the base class hook and receives a
 * format string. It builds each key from that format with a rule type and an attribute name, and
 * reads the values from the option object returned by obtainDataSourceOption. A lazily created
 * default adaptor is available through getDefault.
 */
package org.zenritec.sentinel.apollo.datasource;

import javax.validation.constraints.NotNull;

import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.sentinel.apollo.cluster.client.ApolloSingletonClusterDataSourceOption;
import org.zenritec.sentinel.base.datasource.AbstractDataSourceAdaptor;

public class ApolloDataSourceAdaptor extends AbstractDataSourceAdaptor {

    /**
     * Captured once at construction from getInstance and returned unchanged by
     * obtainDataSourceOption.
     */
    private final ApolloSingletonClusterDataSourceOption dataSourceOption = ApolloSingletonClusterDataSourceOption.getInstance();

    public ApolloDataSourceAdaptor() {
        super();
    }

    public ApolloDataSourceAdaptor(String applicationName) {
        super(applicationName);
    }

    public ApolloDataSourceAdaptor(String applicationName, String baseConfPrefix) {
        super(applicationName, baseConfPrefix);
    }

    @Override
    protected void doAdapt(ConfigurableEnvironment environment, String sentinelAppName, String sentinelConfigPropertyFormat) {
        // Reads through obtainDataSourceOption rather than the field, so a subclass that overrides
        // that method supplies every value below.
        ApolloSingletonClusterDataSourceOption dataSourceOption = obtainDataSourceOption();
        //FLOW
        System.setProperty(String.format(sentinelConfigPropertyFormat, "flow",
                "flowRulesKey"),
                dataSourceOption.getFlowDataId());
        // The format takes the rule type first and the attribute second. With a format such as
        // "p.%s.%s" this key becomes "p.flow.namespaceName". Its value is the option's namespace
        // name with the app name appended directly, with no separator.
        System.setProperty(String.format(sentinelConfigPropertyFormat, "flow",
                "namespaceName"),
                dataSourceOption.getSentinelNamespaceName() + sentinelAppName
        );
        // The rule-type value repeats the segment used in the keys, so each block's three
        // properties name the same rule kind.
        System.setProperty(String.format(sentinelConfigPropertyFormat, "flow",
                "rule-type"),
                "flow"
        );
        //DEGRADE
        System.setProperty(String.format(sentinelConfigPropertyFormat, "degrade",
                "flowRulesKey"),
                dataSourceOption.getDegradeDataId()
        );
        // Every block shares the same namespace value, so all five rule kinds live in one
        // namespace per application.
        System.setProperty(String.format(sentinelConfigPropertyFormat, "degrade",
                "namespaceName"),
                dataSourceOption.getSentinelNamespaceName() + sentinelAppName
        );
        System.setProperty(String.format(sentinelConfigPropertyFormat, "degrade",
                "rule-type"),
                "degrade"
        );
        //AUTHORITY
        System.setProperty(String.format(sentinelConfigPropertyFormat, "authority",
                "flowRulesKey"),
                dataSourceOption.getAuthorityDataId()
        );
        System.setProperty(String.format(sentinelConfigPropertyFormat, "authority",
                "namespaceName"),
                dataSourceOption.getSentinelNamespaceName() + sentinelAppName
        );
        System.setProperty(String.format(sentinelConfigPropertyFormat, "authority",
                "rule-type"),
                "authority"
        );
        //SYSTEM
        System.setProperty(String.format(sentinelConfigPropertyFormat, "system",
                "flowRulesKey"),
                dataSourceOption.getSystemDataId()
        );
        System.setProperty(String.format(sentinelConfigPropertyFormat, "system",
                "namespaceName"),
                dataSourceOption.getSentinelNamespaceName() + sentinelAppName
        );
        System.setProperty(String.format(sentinelConfigPropertyFormat, "system",
                "rule-type"),
                "system"
        );
        //PARAM_FLOW
        System.setProperty(String.format(sentinelConfigPropertyFormat, "param-flow",
                "flowRulesKey"),
                dataSourceOption.getParamFlowDataId()
        );
        // The param-flow block uses the hyphenated name both in its keys and as its rule-type
        // value.
        System.setProperty(String.format(sentinelConfigPropertyFormat, "param-flow",
                "namespaceName"),
                dataSourceOption.getSentinelNamespaceName() + sentinelAppName
        );
        System.setProperty(String.format(sentinelConfigPropertyFormat, "param-flow",
                "rule-type"),
                "param-flow"
        );

    }

    @Override
    @NotNull
    protected ApolloSingletonClusterDataSourceOption obtainDataSourceOption() {
        // Always the instance taken from getInstance when this adaptor was built.
        return this.dataSourceOption;
    }

    /**
     * Returns one shared adaptor built with the no-argument constructor. The holder class is
     * initialized only on the first call, and class initialization runs once, so every later call
     * gets the same instance.
     */
    public static ApolloDataSourceAdaptor getDefault() {
        return ApolloDataSourceAdaptorHolder.DEFAULT;
    }

    private static class ApolloDataSourceAdaptorHolder {
        private static final ApolloDataSourceAdaptor DEFAULT = new ApolloDataSourceAdaptor();
    }
}
