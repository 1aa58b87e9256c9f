/*
 * Maps t_target_remind, a single row that holds the daily goal reminder time. The time is kept as
 * HH:mm text rather than a number, and only that field has accessors.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 目标提醒时间，只保存一行
 */
@Table(name = "t_target_remind")
public class TargetRemind {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "remind_time", type = "TEXT")
	private String remindTime;// 提醒时间 HH:mm

	public TargetRemind() {
		super();
	}
	public String getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
}
