/*
 * Serializable holder for the card recognition outputs that JsonParser builds from the OCR
 * service's JSON reply.
 */
package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

import java.io.Serializable;
import java.util.List;

/**
 * 阿里云名片请求返回数据实体
 * 
 * 
 */
public class AliYunCardResp implements Serializable {

    /**
     * Stays null if JsonParser hits a JSON error.
     */
    private List<CardOutput> outputs;

    public List<CardOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(List<CardOutput> outputs) {
        this.outputs = outputs;
    }
}
