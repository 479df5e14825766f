/*
 * Base for Sentinel data sources that wrap another AbstractDataSource. It passes the parser
 * straight to the Sentinel parent constructor and keeps a write-once flag that marks the wrapper
 * as the default rules source.
 */
package org.zenritec.sentinel.base.datasource.factory;

import com.alibaba.csp.sentinel.datasource.AbstractDataSource;
import com.alibaba.csp.sentinel.datasource.Converter;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractDataSourceWrapper<T extends AbstractDataSource> extends AbstractDataSource {

    private T dataSource;

    /**
     * Null means unset and reads as false. The first setDefaultRulesDataSource call fixes the
     * value, and later calls are ignored because the swap only succeeds from null.
     */
    private AtomicReference<Boolean> defaultRulesDataSourceRef = new AtomicReference<>();

    public AbstractDataSourceWrapper(Converter parser) {
        super(parser);
    }

    public boolean isDefaultRulesDataSource() {
        Boolean defaultRulesDataSource = defaultRulesDataSourceRef.get();
        return null != defaultRulesDataSource && defaultRulesDataSource;
    }

    public void setDefaultRulesDataSource(boolean defaultRulesDataSource) {
        defaultRulesDataSourceRef.compareAndSet(null, defaultRulesDataSource);
    }

}
