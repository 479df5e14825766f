package org.zenritec.sentinel.nacos.constants;

/**
 * @program: zodiac-sentinel
 * @description: Nacos constants
 * 
 */
public interface SentinelNacosConstants {

    /**
     * 默认数据源列表的ID
     */
    String DEFAULT_DATA_SOURCE_LIST_ID = "nacosDs";

    /**
     * 默认排序
     */
    int DEFAULT_DATA_SOURCE_ORDER = -500;

}
