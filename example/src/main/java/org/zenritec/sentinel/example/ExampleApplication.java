/*
 * Runs a Spring Boot app with a single "/hello" endpoint. One bean builds the servlet Sentinel
 * configurer and the web interceptor. A second bean turns a JSON file of flow rules into a
 * refreshable data source, loads the rules through a file info, and files both in
 * SentinelDataSourcesContext so they can be looked up later.
 */
package org.zenritec.sentinel.example;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.SentinelWebInterceptor;
import com.alibaba.csp.sentinel.datasource.FileRefreshableDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.sentinel.base.config.SentinelConfigInfo;
import org.zenritec.sentinel.base.config.web.ServletSentinelConfigurer;
import org.zenritec.sentinel.base.datasource.converter.JsonSentinelDataSourceConverter;
import org.zenritec.sentinel.base.datasource.model.SentinelFileDataSourceInfo;
import org.zenritec.sentinel.base.model.SentinelRule;
import org.zenritec.sentinel.base.support.SentinelDataSourcesContext;

/**
 * An endpoint guarded by Sentinel, its flow rules read from flow-rules.json and followed while it
 * runs; blocked requests get the platform's 429 JSON answer.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/hello")
    public String hello() {
        return "hello";
    }

    @Bean
    public ServletSentinelConfigurer sentinelConfigurer(@Value("${spring.application.name}") String name) {
        SentinelConfigInfo configInfo = new SentinelConfigInfo();
        // This first configurer carries no interceptor and exists only to build one from its web
        // MVC config.
        ServletSentinelConfigurer configurer = new ServletSentinelConfigurer(name, configInfo, Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty());
        SentinelWebInterceptor interceptor = configurer.sentinelWebInterceptor(configurer.sentinelWebMvcConfig());
        // The configurer that is returned uses the same name and config, plus the interceptor
        // built above.
        return new ServletSentinelConfigurer(name, configInfo, Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.of(interceptor));
    }

    /**
     * Spring calls close on the data source when the context shuts down.
     */
    @Bean(destroyMethod = "close")
    public FileRefreshableDataSource<List<FlowRule>> flowRules(@Value("${rules.file:flow-rules.json}") String file)
            throws FileNotFoundException {
        // The file path comes from the rules.file property and falls back to flow-rules.json;
        // construction throws FileNotFoundException when the file is missing.
        FileRefreshableDataSource<List<FlowRule>> dataSource = new FileRefreshableDataSource<>(new File(file),
                new JsonSentinelDataSourceConverter<>(new ObjectMapper(), FlowRule.class));
        SentinelFileDataSourceInfo info = new SentinelFileDataSourceInfo();
        info.setRule(SentinelRule.flow);
        // postRegister feeds the file's flow rules to FlowRuleManager.
        info.postRegister(dataSource);
        // The info is filed under key "flow" and the data source under "flowRules", so either can
        // be found by those names later.
        SentinelDataSourcesContext.addDataSource("flow", info, "flowRules", dataSource);
        return dataSource;
    }
}
