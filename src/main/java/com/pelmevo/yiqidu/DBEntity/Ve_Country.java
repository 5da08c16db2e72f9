/*
 * ORMLite entity for one country, with a caller-supplied int id as primary key, a display name,
 * and a sort key that has no accessors.
 */
package com.pelmevo.yiqidu.DBEntity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the country table (ve_country), listed by listorder.
 */
public class Ve_Country {
	@DatabaseField(id = true)
	int id;
	@DatabaseField
	String name;
	//排序
	@DatabaseField
	int listorder;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
