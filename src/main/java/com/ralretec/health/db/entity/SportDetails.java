/*
 * Maps one row of t_sport_details, which holds the activity of one five-minute slot as
 * DeviceService writes it. Each time the band reports an hour, every row for that date and hour is
 * deleted and then written again, one row per slot that has steps.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 运动明细，每小时内按分钟分组
 */
@Table(name = "t_sport_details")
public class SportDetails {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "date_time", type = "TEXT")
	private String dateTime;// 日期 yyyy-MM-dd

	/**
	 * DeviceService deletes by this field together with dateTime before it rewrites an hour's
	 * slots.
	 */
	@Column(name = "hour", type = "INTEGER")
	private Integer hour;// 小时 0-23

	/**
	 * Stored as slot index times 5, divided by 15. Slot 10 (minute 50) gives 50 / 15 = 3, and
	 * minutes 0 to 14 give 0.
	 */
	@Column(name = "grp_minute", type = "INTEGER")
	private Integer grpMinute;// 小时内的分钟分组

	/**
	 * For rows DeviceService writes, start and end are five minutes apart, for example 08:10 to
	 * 08:15.
	 */
	@Column(name = "start_time", type = "TEXT")
	private String startTime;// 开始时间 yyyy-MM-dd HH:mm

	@Column(name = "end_time", type = "TEXT")
	private String endTime;// 结束时间 yyyy-MM-dd HH:mm

	@Column(name = "steps", type = "INTEGER")
	private Integer steps;// 步数

	@Column(name = "calories", type = "INTEGER")
	private Integer calories;// 卡路里

	/**
	 * Computed as steps times the band step length in centimetres, divided by 100, with the
	 * remainder dropped.
	 */
	@Column(name = "distances", type = "INTEGER")
	private Integer distances;// 距离（米）

	/**
	 * DeviceService picks the value by comparing the step count against two coefficients, with
	 * walking as the fallback.
	 */
	@Column(name = "type", type = "INTEGER")
	private Integer type;// 1-步行 2-慢跑 3-跑步

	public SportDetails() {
		super();
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public Integer getHour() {
		return hour;
	}
	public void setHour(Integer hour) {
		this.hour = hour;
	}
	public void setGrpMinute(Integer grpMinute) {
		this.grpMinute = grpMinute;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public Integer getSteps() {
		return steps;
	}
	public void setSteps(Integer steps) {
		this.steps = steps;
	}
	public Integer getCalories() {
		return calories;
	}
	public void setCalories(Integer calories) {
		this.calories = calories;
	}
	public Integer getDistances() {
		return distances;
	}
	public void setDistances(Integer distances) {
		this.distances = distances;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
