/*
 * Holds a ride summary on top of Base: average speed, average cadence and distance as floats, and
 * one text value for each of four heart-rate zones. Each field is read and written only through
 * its getter and setter pair, with no checks, so null zone strings and zero or negative numbers
 * are stored as given. The zone values are kept as text, so any formatting is done by whoever
 * fills them.
 */
package com.minozo.cadence.entity;

public class BikeHrm  extends Base{
	private float average_speed;	// 平均速度
	private float average_cadence;	// 平均踏频
	private float distance;			// 距离
	private String athletic;		// 运动极限
	private String aerobic;			// 有氧锻练
	private String weightloss; 		// 燃烧脂肪
	private String warmup_cooldown;	// 预热与恢复
	
	public float getAverage_speed() {
		return average_speed;
	}
	
	public void setAverage_speed(float average_speed) {
		this.average_speed = average_speed;
	}
	
	public float getAverage_cadence() {
		return average_cadence;
	}
	
	public void setAverage_cadence(float average_cadence) {
		this.average_cadence = average_cadence;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public String getAthletic() {
		return athletic;
	}
	
	public void setAthletic(String athletic) {
		this.athletic = athletic;
	}
	
	public String getAerobic() {
		return aerobic;
	}
	
	public void setAerobic(String aerobic) {
		this.aerobic = aerobic;
	}
	
	public String getWeightloss() {
		return weightloss;
	}
	
	public void setWeightloss(String weightloss) {
		this.weightloss = weightloss;
	}
	
	public String getWarmup_cooldown() {
		return warmup_cooldown;
	}
	
	public void setWarmup_cooldown(String warmup_cooldown) {
		this.warmup_cooldown = warmup_cooldown;
	}
	
}
