/*
 * Maps one row of the t_app_push_info table, holding a device identifier, an app package name and
 * an enabled flag under an integer id; the framework's Table, Column and Id annotations bind each
 * field to its column.
 */
package com.ralretec.health.db.entity;

import com.app.framework.common.db.ahibernate.annotation.Column;
import com.app.framework.common.db.ahibernate.annotation.Id;
import com.app.framework.common.db.ahibernate.annotation.Table;

@Table(name= "t_app_push_info")
public class AppPushInfo{

	@Id
	@Column(name = "id")
	private int id;// 主键
	
	@Column(name = "did", type = "TEXT", length = 36)
	private String did;//Mac地址
	
	@Column(name = "package_name", type = "TEXT", length = 20)
	private String packageName;//应用包名
	
	/**
	 * AddPushActivity always stores 1 here, and its loader treats any stored row as enabled
	 * without reading this field.
	 */
	@Column(name = "is_enabled", type = "INTEGER")
	private Integer isEnabled;//是否开启推送
	
	
	public AppPushInfo() {
		super();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public Integer getIsEnabled() {
		return isEnabled;
	}
	public void setIsEnabled(Integer isEnabled) {
		this.isEnabled = isEnabled;
	}
	
}
