/*
 * Plain holder with no database annotations; parsing fills it through the setters before its
 * values are copied into a persisted row.
 */
package com.pelmevo.yiqidu.Initialization;

/**
 * One area read from area_list.xml; DBManager.addCity turns it into a Ve_City row.
 */
public class CityEntity {
	private int id;
	private String cityName;
	//上一级的id，省为0
	private int parentid;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
}
