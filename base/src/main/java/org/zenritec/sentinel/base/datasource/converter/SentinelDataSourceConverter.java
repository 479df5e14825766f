/*
 * Sentinel Converter that turns rule text into a typed rule list with Jackson, reusing the
 * ObjectMapper and rule class given at construction.
 */
package org.zenritec.sentinel.base.datasource.converter;

import com.alibaba.csp.sentinel.datasource.Converter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.zenritec.commons.util.lang.Strings;

/**
 * Reads rule text as a list of the rule class; blank text gives an empty list.
 */
public class SentinelDataSourceConverter<T> implements Converter<String, List<T>> {

    private final ObjectMapper objectMapper;
    private final Class<T> ruleClass;

    public SentinelDataSourceConverter(ObjectMapper objectMapper, Class<T> ruleClass) {
        this.objectMapper = objectMapper;
        this.ruleClass = ruleClass;
    }

    @Override
    public List<T> convert(String source) {
        if (Strings.blank(source)) {
            return Collections.emptyList();
        }
        try {
            // A collection type built from List and the rule class makes Jackson create rule
            // objects rather than plain maps; for example "[{\"resource\":\"/a\"}]" with FlowRule
            // gives one FlowRule.
            return objectMapper.readValue(source,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, ruleClass));
        } catch (IOException e) {
            // Parse errors surface as IllegalArgumentException carrying the rule class's simple
            // name, the text and the cause.
            throw new IllegalArgumentException("Invalid " + ruleClass.getSimpleName() + " rules: " + source, e);
        }
    }
}
