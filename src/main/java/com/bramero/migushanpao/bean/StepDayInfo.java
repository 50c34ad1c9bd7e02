/*
 * Plain holder of one day's step record: the step count, mileage and calorie figures as doubles,
 * and the month-day and weekday as text, each with a getter and setter that store values as given,
 * without checks or conversion.
 */
package com.bramero.migushanpao.bean;

/**
 * 一天的步数统计，里程(米)和卡路里按服务器的单位
 */
public class StepDayInfo {
	private int stepgauge;
	private double mileage;
	private double carol;
	private String monthDay;
	private String week;

	public int getStepgauge() {
		return stepgauge;
	}
	public void setStepgauge(int stepgauge) {
		this.stepgauge = stepgauge;
	}
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	public double getCarol() {
		return carol;
	}
	public void setCarol(double carol) {
		this.carol = carol;
	}
	public String getMonthDay() {
		return monthDay;
	}
	public void setMonthDay(String monthDay) {
		this.monthDay = monthDay;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
}
