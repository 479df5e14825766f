/*
 * JSON converter that passes its Jackson ObjectMapper and rule class unchanged to the base
 * converter.
 */
package org.zenritec.sentinel.base.datasource.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonSentinelDataSourceConverter<T> extends SentinelDataSourceConverter<T>
{
    public JsonSentinelDataSourceConverter(ObjectMapper objectMapper, Class<T> ruleClass) {
        super(objectMapper, ruleClass);
    }
}
