package org.zenritec.sentinel.apollo;

import com.ctrip.framework.apollo.mockserver.EmbeddedApollo;

/**
 * Apollo's own test server, serving the namespaces from mockdata-&lt;namespace&gt;.properties.
 */
public class EmbeddedApolloServer extends EmbeddedApollo {

    public EmbeddedApolloServer start() throws Throwable {
        before();
        return this;
    }

    public void stop() {
        after();
    }
}
