/*
 * Plain holder of one person's step-counting profile: sex, height, weight, target step count and
 * phone number, each with a getter and setter that store the value unchecked.
 */
package com.bramero.migushanpao.bean;

/**
 * 个人计步信息
 */
public class StepPersonInfo {
	/**
	 * No meaning other than 1 is defined here, and the field stays 0 until it is set.
	 */
	private int sex;//性别，1为男士
	private int height;//身高(cm)
	private double weight;//体重(kg)
	private long targetSteps;//目标步数
	private String telNum;

	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public long getTargetSteps() {
		return targetSteps;
	}
	public void setTargetSteps(long targetSteps) {
		this.targetSteps = targetSteps;
	}
	public String getTelNum() {
		return telNum;
	}
	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}
}
