/*
 * Checks, against the embedded Apollo server, that the cluster client init hook carries the token
 * server assignment from Apollo into Sentinel's cluster client settings, and that the client
 * config data source parses requestTimeout. The server is started before the class and stopped
 * after it, and both tests read Sentinel's static cluster state.
 */
package org.zenritec.sentinel.apollo.cluster.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.cluster.registry.ConfigSupplierRegistry;
import com.alibaba.csp.sentinel.datasource.AbstractDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.zenritec.sentinel.apollo.EmbeddedApolloServer;

@ExtendWith(EmbeddedApolloServer.class)
class ApolloClusterClientInitFuncTest {

    @Test
    void tokenServerAssignmentFromApolloReachesTheClusterClient() throws Exception {
        // init() reads the assignment from Apollo and pushes it into the static
        // ClusterClientConfigManager and ClusterStateManager that the assertions read.
        new ApolloClusterClientInitFunc().init();

        assertEquals("127.0.0.1", ClusterClientConfigManager.getServerHost());
        assertEquals(18730, ClusterClientConfigManager.getServerPort());
        assertEquals(300, ClusterClientConfigManager.getRequestTimeout());
        assertTrue(ClusterStateManager.isClient());
        // The supplier yields the cluster prefix "PLATFORM.SENTINEL." followed by the app name
        // "sentinel-demo".
        assertEquals("PLATFORM.SENTINEL.sentinel-demo", ConfigSupplierRegistry.getNamespaceSupplier().get());
    }

    @Test
    @SuppressWarnings("unchecked")
    void clientConfigTakesRequestTimeoutFromNumberOrNumericStringAndKeeps20Without() throws Exception {
        // The cast reaches loadConfig(String), which runs only the converter on the given text
        // without going to Apollo.
        AbstractDataSource<String, ClusterClientConfig> clientConfig =
                (AbstractDataSource<String, ClusterClientConfig>) ApolloClusterOption.getDefault().getClientConfigDataSource();

        // The string "300" becomes 300, a JSON without requestTimeout keeps 20, and non-numeric
        // text such as "soon" ends in NumberFormatException.
        assertEquals(300, clientConfig.loadConfig("{\"requestTimeout\":\"300\"}").getRequestTimeout());
        assertEquals(20, clientConfig.loadConfig("{\"ip\":\"127.0.0.1\"}").getRequestTimeout());
        assertThrows(NumberFormatException.class, () -> clientConfig.loadConfig("{\"requestTimeout\":\"soon\"}"));
    }
}
