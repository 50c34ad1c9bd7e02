/*
 * Holds one entry of the card reader's outputs as a plain bean with getters and setters. It is
 * Serializable, so it can be put in an Intent or Bundle.
 */
package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

import java.io.Serializable;

/**
 * One output of the card reader: its label, its multi flag and its value.
 */
public class CardOutput implements Serializable {
    private String outputLabel;
    private String outputMulti;
    private OutputValue outputValue;

    public String getOutputLabel() {
        return outputLabel;
    }

    public void setOutputLabel(String outputLabel) {
        this.outputLabel = outputLabel;
    }

    public String getOutputMulti() {
        return outputMulti;
    }

    public void setOutputMulti(String outputMulti) {
        this.outputMulti = outputMulti;
    }

    public OutputValue getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(OutputValue outputValue) {
        this.outputValue = outputValue;
    }
}
