/*
 * Tests the base data source support in three parts. The first feeds JSON and XML rule files
 * through converters into Sentinel's rule managers via an info's postRegister. The second checks
 * how SentinelDataSourcesContext files data sources by data source name and infos by info key and
 * kind. The third checks that SentinelDataSourceConfigInfo picks out an info only when exactly one
 * is configured. Each test writes its files into a fresh temporary folder.
 */
package org.zenritec.sentinel.base.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.csp.sentinel.datasource.FileRefreshableDataSource;
import com.alibaba.csp.sentinel.datasource.nacos.NacosDataSource;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zenritec.sentinel.base.config.SentinelDataSourceConfigInfo;
import org.zenritec.sentinel.base.datasource.DataSourceType;
import org.zenritec.sentinel.base.datasource.converter.JsonSentinelDataSourceConverter;
import org.zenritec.sentinel.base.datasource.converter.XmlSentinelDataSourceConverter;
import org.zenritec.sentinel.base.datasource.model.AbstractDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelFileDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelNacosDataSourceInfo;
import org.zenritec.sentinel.base.model.SentinelRule;
import org.zenritec.stubs.nacos.NacosConfigServer;

class DataSourcesTest {

    /**
     * JUnit injects a new temporary directory for each test method, so files written by one test
     * never collide with another's.
     */
    @TempDir
    Path folder;

    @Test
    void jsonAndXmlRuleFilesReachTheRuleManagerOfTheInfosRule() throws Exception {
        // A JSON array of two flow rules, for "/a" with count 1 and "/b" with count 2.
        FileRefreshableDataSource<List<FlowRule>> flowRules = new FileRefreshableDataSource<>(
                file("flow.json", "[{\"resource\":\"/a\",\"count\":1},{\"resource\":\"/b\",\"count\":2}]"),
                new JsonSentinelDataSourceConverter<>(new ObjectMapper(), FlowRule.class));
        // The XML form has a rules root that wraps one rule element per degrade rule; here there
        // are two.
        FileRefreshableDataSource<List<DegradeRule>> degradeRules = new FileRefreshableDataSource<>(
                file("degrade.xml", "<rules><rule><resource>/a</resource><count>100</count><timeWindow>10</timeWindow></rule>"
                        + "<rule><resource>/b</resource><count>200</count><timeWindow>10</timeWindow></rule></rules>"),
                new XmlSentinelDataSourceConverter<>(new XmlMapper(), DegradeRule.class));

        // postRegister sends the data source's rules to the manager picked by the info's rule, so
        // flow goes to FlowRuleManager and degrade goes to DegradeRuleManager, as the asserts
        // below show.
        info(SentinelRule.flow).postRegister(flowRules);
        info(SentinelRule.degrade).postRegister(degradeRules);

        assertEquals(2, FlowRuleManager.getRules().size());
        // The JSON count 2 is read into the rule's double field, so the rule for "/b" reports 2.0.
        assertEquals(2.0, FlowRuleManager.getRules().stream().filter(rule -> "/b".equals(rule.getResource()))
                .findFirst().get().getCount());
        assertEquals(2, DegradeRuleManager.getRules().size());
        // Blank input converts to an empty list rather than failing.
        assertEquals(0, new JsonSentinelDataSourceConverter<>(new ObjectMapper(), FlowRule.class).convert(" ").size());
    }

    @Test
    void contextFilesDataSourcesByNameAndInfosByConfigNameAndKind() throws Exception {
        // The identity converter leaves the raw file text as the data source's value.
        FileRefreshableDataSource<String> fileDataSource = new FileRefreshableDataSource<>(file("rules.json", "[]"), s -> s);
        SentinelFileDataSourceInfo fileInfo = info(SentinelRule.flow);
        // Port 0 lets the stub server pick a free port, and try-with-resources stops it at the end
        // of the block.
        try (NacosConfigServer nacos = NacosConfigServer.start(0)) {
            NacosDataSource<String> nacosDataSource = new NacosDataSource<>(nacos.getServerAddr(), "group", "rules", s -> s);
            SentinelNacosDataSourceInfo nacosInfo = new SentinelNacosDataSourceInfo();

            // The arguments are the info key, the info, the data source name and the data source;
            // the two lookup kinds below use the two keys.
            SentinelDataSourcesContext.addDataSource("flow", fileInfo, "fileDs", fileDataSource);
            SentinelDataSourcesContext.addDataSource("degrade", nacosInfo, "nacosDs", nacosDataSource);

            assertSame(fileDataSource, SentinelDataSourcesContext.acquireFileDataSource("fileDs"));
            assertSame(fileInfo, SentinelDataSourcesContext.acquireFileDataSourceInfo("flow"));
            assertSame(nacosDataSource, SentinelDataSourcesContext.acquireNacosDataSource("nacosDs"));
            assertSame(nacosInfo, SentinelDataSourcesContext.acquireNacosDataSourceInfo("degrade"));
            // Lookups are typed, so a name filed with a file data source gives null from the Nacos
            // accessor.
            assertNull(SentinelDataSourcesContext.acquireNacosDataSource("fileDs"));
            assertNull(SentinelDataSourcesContext.acquireApolloDataSourceInfo("flow"));
            // The Nacos data source is closed while its server is still running.
            nacosDataSource.close();
        }

        // Adding again under the same info key and data source name keeps the first entries, as
        // the next two asserts check.
        SentinelDataSourcesContext.addDataSource("flow", info(SentinelRule.flow), "fileDs",
                new FileRefreshableDataSource<>(file("other.json", "[]"), s -> s));
        assertSame(fileDataSource, SentinelDataSourcesContext.acquireFileDataSource("fileDs"));
        assertSame(fileInfo, SentinelDataSourcesContext.acquireFileDataSourceInfo("flow"));

        // A blank data source name leaves the info unregistered.
        SentinelDataSourcesContext.addDataSource("blank", info(SentinelRule.flow), " ", fileDataSource);
        // A null data source also leaves its info unregistered.
        SentinelDataSourcesContext.addDataSource("none", info(SentinelRule.flow), "none", null);
        assertNull(SentinelDataSourcesContext.acquireFileDataSourceInfo("blank"));
        assertNull(SentinelDataSourcesContext.acquireFileDataSourceInfo("none"));

        // An anonymous subclass gives an info of kind zk, and neither the file accessor nor the
        // Nacos accessor returns it.
        AbstractDataSourceInfo zookeeperInfo = new AbstractDataSourceInfo(DataSourceType.zk, null) {
        };
        SentinelDataSourcesContext.addDataSource("zk", zookeeperInfo, "zkDs", fileDataSource);
        assertNull(SentinelDataSourcesContext.acquireFileDataSourceInfo("zk"));
        assertNull(SentinelDataSourcesContext.acquireNacosDataSourceInfo("zk"));
    }

    @Test
    void theOneConfiguredInfoIsTheValidOne() {
        // A fresh config has no info configured, so no valid info is found.
        SentinelDataSourceConfigInfo config = new SentinelDataSourceConfigInfo();
        assertNull(config.getValidDataSourceInfo());

        // Setting a rule is enough to count the file info as configured.
        config.getFile().setRule(SentinelRule.flow);
        assertSame(config.getFile(), config.getValidDataSourceInfo());

        // Once a second info is configured, the choice is ambiguous and the result is null.
        config.getNacos().setDataId("rules");
        assertNull(config.getValidDataSourceInfo());
    }

    private File file(String name, String content) throws Exception {
        // Files.write returns the path it wrote, and the path is turned into the File that
        // FileRefreshableDataSource takes.
        return Files.write(folder.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Builds a file info whose rule picks the target rule manager.
     */
    private static SentinelFileDataSourceInfo info(SentinelRule rule) {
        SentinelFileDataSourceInfo info = new SentinelFileDataSourceInfo();
        info.setRule(rule);
        return info;
    }
}
