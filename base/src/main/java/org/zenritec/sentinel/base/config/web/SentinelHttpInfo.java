/*
 * Web adapter settings: the servlet filter settings plus two flags, httpMethodSpecify off and
 * webContextUnify on.
 */
package org.zenritec.sentinel.base.config.web;

import org.zenritec.sentinel.base.config.SentinelFilterInfo;

/**
 * The defaults are those of Sentinel's SentinelWebMvcConfig.
 */
public class SentinelHttpInfo {

    /**
     * Final and without a setter: callers change the filter settings through getFilter() on this
     * one instance, which every SentinelHttpInfo creates for itself.
     */
    private final SentinelFilterInfo filter = new SentinelFilterInfo();
    private boolean httpMethodSpecify = false;
    private boolean webContextUnify = true;

    public SentinelFilterInfo getFilter() {
        return filter;
    }

    public boolean isHttpMethodSpecify() {
        return httpMethodSpecify;
    }

    public void setHttpMethodSpecify(boolean httpMethodSpecify) {
        this.httpMethodSpecify = httpMethodSpecify;
    }

    public boolean isWebContextUnify() {
        return webContextUnify;
    }

    public void setWebContextUnify(boolean webContextUnify) {
        this.webContextUnify = webContextUnify;
    }
}
