/*
 * Maps t_sport_info, which holds one day's step, distance and calorie totals. DeviceService looks
 * up a row by dateTime and then updates it or inserts a new one, so each date keeps a single row.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 每日运动汇总，每天一行
 */
@Table(name = "t_sport_info")
public class SportInfo {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "date_time", type = "TEXT")
	private String dateTime;// 日期 yyyy-MM-dd

	@Column(name = "steps", type = "INTEGER")
	private Integer steps;// 步数

	@Column(name = "distances", type = "INTEGER")
	private Integer distances;// 距离（米）

	@Column(name = "calories", type = "INTEGER")
	private Integer calories;// 卡路里

	/**
	 * Only the current-day report sets this field. History reports leave the stored value as it
	 * was, and a history row inserted new keeps it null.
	 */
	@Column(name = "battery", type = "INTEGER")
	private Integer battery;// 电量

	public SportInfo() {
		super();
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public Integer getSteps() {
		return steps;
	}
	public void setSteps(Integer steps) {
		this.steps = steps;
	}
	public Integer getDistances() {
		return distances;
	}
	public void setDistances(Integer distances) {
		this.distances = distances;
	}
	public Integer getCalories() {
		return calories;
	}
	public void setCalories(Integer calories) {
		this.calories = calories;
	}
	public void setBattery(Integer battery) {
		this.battery = battery;
	}
}
