/*
 * Holds one step upload: distance, calories, accumulated steps and phone number. StepCounterModel
 * fills it for request "3151" and reads the server's step total back from the reply.
 */
package com.bramero.vwechat.migushanpao.bean;

public class StepGaugeBean {
    private double mileage;//里程
    private double carol;//热量
    private long steps;//累计步数

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public String getTelnum() {
        return telnum;
    }

    public void setTelnum(String telnum) {
        this.telnum = telnum;
    }

    public double getCarol() {
        return carol;
    }

    public void setCarol(double carol) {
        this.carol = carol;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    private String telnum;//用户号码


}
