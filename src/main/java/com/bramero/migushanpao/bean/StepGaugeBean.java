/*
 * Plain holder for one user's step summary: distance, phone number, calories and step count.
 */
package com.bramero.migushanpao.bean;

public class StepGaugeBean {
	private double mileage;
	private String telnum;
	//卡路里
	private double carol;
	/**
	 * Number fields default to 0 and telnum to null until their setters are called.
	 */
	private long steps;
	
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
	
}
