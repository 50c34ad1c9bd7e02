/*
 * Motion states a location point can carry, each with an int code; the only one is not moving,
 * with code 0.
 */
package com.dalletix.motionkit.model;

/**
 * 运动位置点的运动状态
 */
public enum SPCMotionActiviyEnum {
    NotMoving(0);

    private final int code;

    SPCMotionActiviyEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
