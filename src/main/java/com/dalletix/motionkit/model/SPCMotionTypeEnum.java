/*
 * Maps each exercise type to the int code getCode returns, one code per constant from 0 to 2.
 */
package com.dalletix.motionkit.model;

/**
 * 运动类型：0 户外跑步，1 跑步机，2 动感单车
 */
public enum SPCMotionTypeEnum {
    Normal(0), Indoor(1), Cycling(2);

    private final int code;

    SPCMotionTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
