/*
 * Data source info of the file kind, with a null factory bean name and no settings of its own.
 */
package org.zenritec.sentinel.base.datasource.model;

import org.zenritec.sentinel.base.datasource.DataSourceType;

public class SentinelFileDataSourceInfo extends AbstractDataSourceInfo {

    public SentinelFileDataSourceInfo() {
        super(DataSourceType.file, null);
    }
}
