/* Stand-in for the maker's library (org.zenritec.commons): JSON through Jackson. */
package org.zenritec.commons.util.serialize;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.zenritec.commons.json.JsonTypeReference;
import org.zenritec.commons.util.lang.Strings;

public abstract class JsonUtil {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJsonString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T json2Object(String json, Class<T> type) {
        return read(json, MAPPER.constructType(type));
    }

    public static <T> T json2ObjectWithType(String json, JsonTypeReference<T> typeReference) {
        return read(json, MAPPER.getTypeFactory().constructType(typeReference));
    }

    public static <T> List<T> json2ListObject(String json, Class<T> type) {
        return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }

    private static <T> T read(String json, JavaType type) {
        if (Strings.blank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
