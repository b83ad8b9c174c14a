/*
 * Plain data holder with one getter and setter per field that does no checking or conversion, so
 * every value reads back exactly as it was set. Text fields stay null and numeric fields stay 0
 * until they are set.
 */
package com.minozo.cadence.entity;

/**
 * One row of the history table: a ride, a heart-rate session, a watch record or a bike with
 * heart-rate ride, told apart by flag (DBUtil.FLAG_*).
 */
public class HistoryClass {
	private int _id;
	private int flag;
	private int isRead;
	private String date;
	private String time;
	/**
	 * Elapsed time as text in hours:minutes:seconds, for example "00:00:02" after two one-second
	 * ticks in the imperial record test.
	 */
	private String totalTime;
	/**
	 * Defaults to 0 like the other numeric fields, so an unset value cannot be told apart from a
	 * real zero.
	 */
	private float calories;
	private int average;			// 平均心率
	private int max;				// 最大心率
	/**
	 * Average speed, average cadence and distance are kept as display text that already includes
	 * the unit chosen by the measure setting, for example "23.444 mph", "60 rpm" and "68.8 ft" for
	 * an imperial ride, so they cannot be read back as plain numbers.
	 */
	private String average_speed;
	private String average_cadence;
	private String distance;
	private String athletic;
	private String aerobic;
	private String weightloss;
	private String warmup_cooldown;
	/**
	 * Heart rates recorded every 12 seconds, separated by spaces.
	 */
	private String chartData;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public int getAverage() {
		return average;
	}

	public void setAverage(int average) {
		this.average = average;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getAverage_speed() {
		return average_speed;
	}

	public void setAverage_speed(String average_speed) {
		this.average_speed = average_speed;
	}

	public String getAverage_cadence() {
		return average_cadence;
	}

	public void setAverage_cadence(String average_cadence) {
		this.average_cadence = average_cadence;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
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

	public String getChartData() {
		return chartData;
	}

	public void setChartData(String chartData) {
		this.chartData = chartData;
	}
}
