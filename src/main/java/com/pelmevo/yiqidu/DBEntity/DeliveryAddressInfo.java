package com.pelmevo.yiqidu.DBEntity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the delivery address table; id is the primary key, so DBManager deletes and updates rows
 * by it.
 */
public class DeliveryAddressInfo {
	@DatabaseField(id = true)
	String id;
	@DatabaseField
	String inv_value;
	@DatabaseField
	String uid;
	/**
	 * 1 marks the address added last; DBManager resets the user's rows to 0 before each add or
	 * update, and lists sort by it descending.
	 */
	@DatabaseField
	int last_use;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the inv_value
	 */
	public String getInv_value() {
		return inv_value;
	}
	/**
	 * @param inv_value the inv_value to set
	 */
	public void setInv_value(String inv_value) {
		this.inv_value = inv_value;
	}
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * @return the last_use
	 */
	public int getLast_use() {
		return last_use;
	}
	/**
	 * @param last_use the last_use to set
	 */
	public void setLast_use(int last_use) {
		this.last_use = last_use;
	}
	
}
