/*
 * Entity for the do-not-disturb period. Times are kept as HH:mm text and state as a nullable
 * Integer, so a NULL column is read back as null rather than 0. Only the three data fields have
 * accessors; id is reached by BaseDaoImpl through reflection alone, and an id of 0 lets insert
 * assign the key.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 勿扰时段，只保存一行
 */
@Table(name = "t_notfaze_time")
public class NotFazeTime {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "start_time", type = "TEXT")
	private String startTime;// 开始时间 HH:mm

	@Column(name = "end_time", type = "TEXT")
	private String endTime;// 结束时间 HH:mm

	@Column(name = "state", type = "INTEGER")
	private Integer state;// 1-开启 0-关闭

	public NotFazeTime() {
		super();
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
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
}
