/*
 * Maps one row of t_sleep_info, one night of sleep filed under a date. DeviceService deletes any
 * row for that date and then inserts a new one. WeekSleepFragment reads back draw_text, the date
 * and the two minute totals for its charts.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 每日睡眠
 */
@Table(name = "t_sleep_info")
public class SleepInfo {

	@Id
	@Column(name = "id")
	private int id;// 主键

	/**
	 * DeviceService fills this with the first ten characters of the end time, and deletes and
	 * queries match on this text.
	 */
	@Column(name = "date_time", type = "TEXT")
	private String dateTime;// 日期 yyyy-MM-dd

	@Column(name = "start_time", type = "TEXT")
	private String startTime;// 入睡时间 yyyy-MM-dd HH:mm

	@Column(name = "end_time", type = "TEXT")
	private String endTime;// 醒来时间 yyyy-MM-dd HH:mm

	@Column(name = "wake_count", type = "INTEGER")
	private Integer wakeCount;// 清醒次数

	/**
	 * WeekSleepFragment adds deepTime and lightTime as unboxed ints, so rows it reads need both
	 * set.
	 */
	@Column(name = "deep_time", type = "INTEGER")
	private Integer deepTime;// 深睡分钟数

	@Column(name = "light_time", type = "INTEGER")
	private Integer lightTime;// 浅睡分钟数

	/**
	 * DeviceService writes drawText.length() here, so for its rows the count always equals the
	 * curve length.
	 */
	@Column(name = "draw_count", type = "INTEGER")
	private Integer drawCount;// 睡眠曲线点数

	/**
	 * WeekSleepFragment counts the '1', '2' and '3' characters here and skips rows where this text
	 * is empty.
	 */
	@Column(name = "draw_text", type = "TEXT")
	private String drawText;// 睡眠曲线，每分钟一个字符

	public SleepInfo() {
		super();
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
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
	public void setWakeCount(Integer wakeCount) {
		this.wakeCount = wakeCount;
	}
	public Integer getDeepTime() {
		return deepTime;
	}
	public void setDeepTime(Integer deepTime) {
		this.deepTime = deepTime;
	}
	public Integer getLightTime() {
		return lightTime;
	}
	public void setLightTime(Integer lightTime) {
		this.lightTime = lightTime;
	}
	public void setDrawCount(Integer drawCount) {
		this.drawCount = drawCount;
	}
	public String getDrawText() {
		return drawText;
	}
	public void setDrawText(String drawText) {
		this.drawText = drawText;
	}
}
