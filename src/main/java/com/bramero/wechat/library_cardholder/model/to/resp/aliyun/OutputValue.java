/*
 * Serializable holder for one recognition result: a numeric data type plus the parsed card fields,
 * which JsonParser fills from a nested JSON string.
 */
package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

import java.io.Serializable;

/**
 * @Description: 名片分析返回值类
 *
 */

public class OutputValue implements Serializable {
    /**
     * 数据类型
     */
    private int dataType;

    /**
     * 返回结果数据对象
     */
    private DataValue dataValue;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public DataValue getDataValue() {
        return dataValue;
    }

    public void setDataValue(DataValue dataValue) {
        this.dataValue = dataValue;
    }
}
