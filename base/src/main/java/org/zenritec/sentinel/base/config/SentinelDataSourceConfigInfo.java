/*
 * Holds one data source configuration that may be file, Apollo, Nacos or Redis, all four created
 * up front. getValidField reflects over the declared fields and names those that
 * ObjectUtil.notEmptyObject accepts. getValidDataSourceInfo returns that field's value only when
 * exactly one is named, so the configuration yields a data source only if a single kind has been
 * filled in. Both methods are excluded from JSON output.
 */
package org.zenritec.sentinel.base.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.zenritec.commons.util.ObjectUtil;
import org.zenritec.sentinel.base.datasource.model.AbstractDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelApolloDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelFileDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelNacosDataSourceInfo;
import org.zenritec.sentinel.base.datasource.model.SentinelRedisDataSourceInfo;

public class SentinelDataSourceConfigInfo {

    private final SentinelFileDataSourceInfo file = new SentinelFileDataSourceInfo();
    private final SentinelApolloDataSourceInfo apollo = new SentinelApolloDataSourceInfo();
    private final SentinelNacosDataSourceInfo nacos = new SentinelNacosDataSourceInfo();
    private final SentinelRedisDataSourceInfo redis = new SentinelRedisDataSourceInfo();

    public SentinelFileDataSourceInfo getFile() {
        return file;
    }

    public SentinelApolloDataSourceInfo getApollo() {
        return apollo;
    }

    public SentinelNacosDataSourceInfo getNacos() {
        return nacos;
    }

    public SentinelRedisDataSourceInfo getRedis() {
        return redis;
    }

    @JsonIgnore
    public List<String> getValidField() {
        // Fields are checked in the order reflection returns them; a field whose read throws
        // IllegalAccessException counts as not set.
        return Arrays.stream(getClass().getDeclaredFields()).map(field -> {
            try {
                return ObjectUtil.notEmptyObject(field.get(this)) ? field.getName() : null;
            } catch (IllegalAccessException e) {
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @JsonIgnore
    public AbstractDataSourceInfo getValidDataSourceInfo() {
        List<String> validFields = getValidField();
        // With zero or several kinds filled in, for example file and nacos both set, validFields
        // does not have exactly one entry and the method returns null, as it does on a reflection
        // failure.
        if (validFields.size() == 1) {
            try {
                getClass().getDeclaredField(validFields.get(0)).setAccessible(true);
                return (AbstractDataSourceInfo) getClass().getDeclaredField(validFields.get(0)).get(this);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Hash and equality cover the four data source infos and depend on their own equals methods.
     */
    @Override
    public int hashCode() {
        return Objects.hash(apollo, file, nacos, redis);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SentinelDataSourceConfigInfo other = (SentinelDataSourceConfigInfo) obj;
        return Objects.equals(apollo, other.apollo) && Objects.equals(file, other.file)
                && Objects.equals(nacos, other.nacos) && Objects.equals(redis, other.redis);
    }

    @Override
    public String toString() {
        return "SentinelDataSourceConfigInfo [file=" + file + ", apollo=" + apollo + ", nacos=" + nacos + ", redis="
                + redis + "]";
    }

}
