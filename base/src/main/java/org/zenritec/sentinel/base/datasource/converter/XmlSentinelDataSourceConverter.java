/*
 * XML converter that passes its Jackson XmlMapper, an ObjectMapper subtype, and its rule class to
 * the base converter.
 */
package org.zenritec.sentinel.base.datasource.converter;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public class XmlSentinelDataSourceConverter<T> extends SentinelDataSourceConverter<T>
{
    public XmlSentinelDataSourceConverter(XmlMapper xmlMapper, Class<T> ruleClass) {
        super(xmlMapper, ruleClass);
    }
}
