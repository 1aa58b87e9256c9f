/*
 * Entity for one day's heart rates, kept as text in a single column. BaseDaoImpl maps date_time
 * and content to these fields, and an id of 0 lets insert have the database assign the key and
 * write it back.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 每日心率
 */
@Table(name = "t_heart_rate_info")
public class HeartRateInfo {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "date_time", type = "TEXT")
	private String dateTime;// 日期 yyyy-MM-dd

	@Column(name = "content", type = "TEXT")
	private String content;// 心率值，以";"分隔

	public HeartRateInfo() {
		super();
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
