/*
 * ORMLite entity whose int id is supplied by the caller, copied from the parsed CityEntity rather
 * than generated; parentid links each row to its parent area.
 */
package com.pelmevo.yiqidu.DBEntity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the area table (ve_city): provinces have parentid 0, cities and counties the id of
 * the area above them.
 */
public class Ve_City {
	@DatabaseField(id = true)
	int id;
	@DatabaseField
	String name;
	@DatabaseField
	int parentid;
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
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	/**
	 * listorder has only a setter; it is filled when rows are built.
	 */
	public void setListorder(int listorder) {
		this.listorder = listorder;
	}
}
