/*
 * Entity for one alarm row: BaseDBHelper makes each @Column field a column, and BaseDaoImpl reads
 * and writes them by those names. id is a primitive int, so a new alarm holds 0, and insert lets
 * the database assign the key and writes it back.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 闹钟
 */
@Table(name = "t_alarm_clock_info")
public class AlarmClockInfo {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "did", type = "TEXT")
	private String did;// Mac地址

	/**
	 * An Integer rather than an int, so a NULL state read back stays null.
	 */
	@Column(name = "state", type = "INTEGER")
	private Integer state;// 1-开启 0-关闭

	/**
	 * Uses the "0-1-1-1-1-1-0" form that ComposePacket.workDays turns into a bit mask.
	 */
	@Column(name = "week_days", type = "TEXT")
	private String weekDays;// 星期，七个0/1以"-"连接

	@Column(name = "hours", type = "TEXT")
	private String hours;// 时 HH

	@Column(name = "minutes", type = "TEXT")
	private String minutes;// 分 mm

	/**
	 * BaseDaoImpl.rawQuery needs this no-argument constructor.
	 */
	public AlarmClockInfo() {
		super();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public String getWeekDays() {
		return weekDays;
	}
	public void setWeekDays(String weekDays) {
		this.weekDays = weekDays;
	}
	public String getHours() {
		return hours;
	}
	public void setHours(String hours) {
		this.hours = hours;
	}
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
}
