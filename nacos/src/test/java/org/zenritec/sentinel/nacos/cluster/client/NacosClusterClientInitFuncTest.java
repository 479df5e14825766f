/*
 * Publishes a token-server assignment and a namespace set to a local Nacos config server. It then
 * builds three Sentinel Nacos data sources over them and runs NacosClusterClientInitFunc. It
 * checks the static state that Sentinel's cluster managers hold, so the result depends on what
 * earlier tests in the same JVM left there. Finally it republishes a new port and waits for the
 * running listener to carry it into the client config.
 */
package org.zenritec.sentinel.nacos.cluster.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.csp.sentinel.cluster.ClusterStateManager;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfig;
import com.alibaba.csp.sentinel.cluster.client.config.ClusterClientConfigManager;
import com.alibaba.csp.sentinel.cluster.registry.ConfigSupplierRegistry;
import com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource;
import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.sentinel.base.cluster.parser.ClusterClientAssignConfigParser;
import org.zenritec.sentinel.base.cluster.parser.ClusterStateAssignParser;
import org.zenritec.sentinel.base.constants.SentinelBaseConstants;
import org.zenritec.stubs.nacos.NacosConfigServer;

class NacosClusterClientInitFuncTest {

    /**
     * Both published configs and every data source use this one group, so a change here must stay
     * consistent across all of them.
     */
    private static final String GROUP = SentinelBaseConstants.TOKEN_SERVER_NAMESPACE_NAME;

    private static NacosConfigServer nacos;
    private static ConfigService configService;

    @BeforeAll
    static void startNacos() throws Exception {
        nacos = NacosConfigServer.start(0);
        configService = NacosFactory.createConfigService(nacos.getServerAddr());
    }

    /**
     * The config service is shut down before the server it talks to is closed.
     */
    @AfterAll
    static void stopNacos() throws Exception {
        configService.shutDown();
        nacos.close();
    }

    @Test
    void tokenServerAssignmentFromNacosReachesTheClusterClientAndFollowsItsChanges() throws Exception {
        // Sentinel's NacosDataSource loads its initial value when it is constructed, so both
        // configs are published before the data sources below exist; otherwise the assertions
        // straight after init would see no values.
        configService.publishConfig("token-server-cluster-map", GROUP,
                "{\"ip\":\"127.0.0.1\",\"port\":18730,\"requestTimeout\":300}");
        configService.publishConfig("token-server-namespace-set", GROUP, "[\"PLATFORM.SENTINEL.sentinel-demo\"]");
        String serverAddr = nacos.getServerAddr();
        // The same data id feeds two sources: one parsed as the server assignment (ip, port) and
        // one read into ClusterClientConfig for requestTimeout. The JSON reader used here ignores
        // the fields it does not know.
        NacosClusterOption option = new NacosClusterOption(
                new NacosDataSource<>(serverAddr, GROUP, "token-server-cluster-map", new ClusterClientAssignConfigParser()),
                new NacosDataSource<>(serverAddr, GROUP, "token-server-namespace-set", new ClusterStateAssignParser()),
                new NacosDataSource<>(serverAddr, GROUP, "token-server-cluster-map",
                        source -> JsonUtil.json2Object(source, ClusterClientConfig.class)));

        new NacosClusterClientInitFunc(SentinelBaseConstants.NS_PREFIX, option).init();

        assertEquals("127.0.0.1", ClusterClientConfigManager.getServerHost());
        assertEquals(18730, ClusterClientConfigManager.getServerPort());
        assertEquals(300, ClusterClientConfigManager.getRequestTimeout());
        assertTrue(ClusterStateManager.isClient());
        // The published set holds one namespace, so the supplier is expected to return exactly
        // that entry.
        assertEquals("PLATFORM.SENTINEL.sentinel-demo", ConfigSupplierRegistry.getNamespaceSupplier().get());

        // Only the port changes, from 18730 to 18731, so the check below can tell the pushed
        // update apart from the initial value.
        configService.publishConfig("token-server-cluster-map", GROUP, "{\"ip\":\"127.0.0.1\",\"port\":18731,\"requestTimeout\":300}");
        // The update arrives through the Nacos listener on another thread, so the test polls every
        // 50 ms and gives up after 10 s; the assertion below then fails if the port never changed.
        for (long end = System.currentTimeMillis() + 10000; ClusterClientConfigManager.getServerPort() != 18731
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(18731, ClusterClientConfigManager.getServerPort());
    }
}
