package org.zenritec.sentinel.apollo;

import com.ctrip.framework.apollo.mockserver.EmbeddedApollo;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Apollo's own test server, serving the namespaces from mockdata-&lt;namespace&gt;.properties,
 * started before a test class and stopped after it.
 */
public class EmbeddedApolloServer extends EmbeddedApollo implements BeforeAllCallback, AfterAllCallback {

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        try {
            before();
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    @Override
    public void afterAll(ExtensionContext context) {
        after();
    }
}
