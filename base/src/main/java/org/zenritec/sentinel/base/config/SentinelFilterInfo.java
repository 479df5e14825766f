package org.zenritec.sentinel.base.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SentinelFilterInfo {

    private int order = 0;
    /**
     * A mutable ArrayList rather than the fixed singleton list, so callers can add patterns to the
     * default in place.
     */
    private List<String> urlPatterns = new ArrayList<>(Collections.singletonList("/**"));

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<String> getUrlPatterns() {
        return urlPatterns;
    }

    public void setUrlPatterns(List<String> urlPatterns) {
        this.urlPatterns = urlPatterns;
    }
}
