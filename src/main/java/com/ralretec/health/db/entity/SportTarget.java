/*
 * Maps t_sport_target, a single row that holds the daily step goal. Besides the key, only the
 * steps column is exposed, through one getter and setter pair.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

/**
 * 每日目标步数，只保存一行
 */
@Table(name = "t_sport_target")
public class SportTarget {

	@Id
	@Column(name = "id")
	private int id;// 主键

	@Column(name = "steps", type = "INTEGER")
	private Integer steps;// 目标步数

	public SportTarget() {
		super();
	}
	public Integer getSteps() {
		return steps;
	}
	public void setSteps(Integer steps) {
		this.steps = steps;
	}
}
