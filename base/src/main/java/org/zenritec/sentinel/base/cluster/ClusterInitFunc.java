/*
 * Base for cluster init functions that holds a namespace prefix, checked by Asserts.notBlank at
 * construction and defaulting to SentinelBaseConstants.NS_PREFIX; subclasses read it through
 * getNamespacePrefix to build namespace names.
 */
package org.zenritec.sentinel.base.cluster;

import org.zenritec.commons.util.Asserts;
import org.zenritec.sentinel.base.constants.SentinelBaseConstants;
import org.zenritec.sentinel.base.support.AbstractInitFunc;

public abstract class ClusterInitFunc extends AbstractInitFunc {

    private final String namespacePrefix;

    public ClusterInitFunc() {
        this(SentinelBaseConstants.NS_PREFIX);
    }

    public ClusterInitFunc(String namespacePrefix) {
        this.namespacePrefix = Asserts.notBlank(namespacePrefix, "namespace prefix %s is blank",
                namespacePrefix);
    }

    protected final String getNamespacePrefix() {
        return namespacePrefix;
    }

}
