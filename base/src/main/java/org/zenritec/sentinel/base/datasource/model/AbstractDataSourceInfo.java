/*
 * Base for data source infos: it stores the kind of data source, the factory bean name, the data
 * type, the rule kind and a converter class name. After a data source is built, postRegister wires
 * its property into the rule manager the rule kind picks, so later changes of the source reach
 * Sentinel; preCheck passes the info through unchanged here. Subclasses add their own settings and
 * extend equals, hashCode and toString.
 */
package org.zenritec.sentinel.base.datasource.model;

import com.alibaba.csp.sentinel.datasource.AbstractDataSource;
import com.alibaba.csp.sentinel.property.SentinelProperty;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRuleManager;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.alibaba.csp.sentinel.slots.system.SystemRuleManager;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import org.springframework.core.env.Environment;
import org.zenritec.sentinel.base.datasource.DataSourceType;
import org.zenritec.sentinel.base.model.SentinelRule;

/**
 * The settings common to every data source info. The environment is kept out of JSON, equals and
 * toString.
 */
public abstract class AbstractDataSourceInfo implements DataSourceInfo {

    /**
     * Fixed at construction by each subclass; the subclasses' no-argument constructors pass a null
     * factory bean name.
     */
    private final DataSourceType dataSourceType;
    private final String factoryBeanName;
    /**
     * Stays "json" until set.
     */
    private String dataType = "json";
    /**
     * Null until set; postRegister refuses a null rule.
     */
    private SentinelRule rule;
    private String converterClass;
    /**
     * Also marked on the getter, so Jackson neither reads nor writes it.
     */
    @JsonIgnore
    private Environment environment;

    protected AbstractDataSourceInfo(DataSourceType dataSourceType, String factoryBeanName) {
        this.dataSourceType = dataSourceType;
        this.factoryBeanName = factoryBeanName;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    @Override
    public String getFactoryBeanName() {
        return factoryBeanName;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public SentinelRule getRule() {
        return rule;
    }

    public void setRule(SentinelRule rule) {
        this.rule = rule;
    }

    @Override
    public String getConverterClass() {
        return converterClass;
    }

    public void setConverterClass(String converterClass) {
        this.converterClass = converterClass;
    }

    @Override
    @JsonIgnore
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    @Override
    public AbstractDataSourceInfo setEnvironment(Environment environment) {
        this.environment = environment;
        return this;
    }

    @Override
    public AbstractDataSourceInfo preCheck(String level) {
        return this;
    }

    /**
     * Registers the data source's property with the rule manager of this info's rule.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public AbstractDataSourceInfo postRegister(AbstractDataSource abstractDataSource) {
        // The chosen manager listens to this property, so each later update of the source reloads
        // that manager's rules.
        SentinelProperty property = abstractDataSource.getProperty();
        // An unset rule ends in NullPointerException with message "rule" before any manager is
        // touched; each of the five rule kinds has its own case, e.g. param_flow goes to
        // ParamFlowRuleManager.
        switch (Objects.requireNonNull(rule, "rule")) {
            case flow:
                FlowRuleManager.register2Property(property);
                break;
            case degrade:
                DegradeRuleManager.register2Property(property);
                break;
            case param_flow:
                ParamFlowRuleManager.register2Property(property);
                break;
            case system:
                SystemRuleManager.register2Property(property);
                break;
            case authority:
                AuthorityRuleManager.register2Property(property);
                break;
        }
        return this;
    }

    @Override
    public int hashCode() {
        // Environment is left out, matching equals, so infos differing only in environment hash
        // alike.
        return Objects.hash(converterClass, dataSourceType, dataType, factoryBeanName, rule);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an Apollo info and a file info with the same
        // settings are unequal, and a subclass equals can cast after this check.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbstractDataSourceInfo other = (AbstractDataSourceInfo) obj;
        // Enums are compared by identity; the other fields with Objects.equals, so a null matches
        // only a null.
        return Objects.equals(converterClass, other.converterClass) && dataSourceType == other.dataSourceType
                && Objects.equals(dataType, other.dataType) && Objects.equals(factoryBeanName, other.factoryBeanName)
                && rule == other.rule;
    }

    @Override
    public String toString() {
        // Environment is left out of the text as well.
        return "[dataSourceType=" + dataSourceType + ", factoryBeanName=" + factoryBeanName + ", dataType="
                + dataType + ", rule=" + rule + ", converterClass=" + converterClass + "]";
    }
}
