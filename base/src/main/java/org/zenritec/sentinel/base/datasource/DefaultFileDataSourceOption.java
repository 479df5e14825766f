/*
 * Option for the file data source; it holds no settings beyond its fixed file type.
 */
package org.zenritec.sentinel.base.datasource;

public class DefaultFileDataSourceOption extends AbstractDataSourceOption
{
    private static final long serialVersionUID = 1604682339486213954L;

    public DefaultFileDataSourceOption() {
        super(DataSourceType.file);
    }
}
