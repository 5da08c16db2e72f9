/*
 * ORMLite fills the fields directly, and the class offers getters only, so these rows are read
 * here and never built through setters.
 */
package com.pelmevo.yiqidu.DBEntity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the membership dictionary (table sso_dictionary) in the shipped database. Entries form a
 * tree by parent_id ("0" at the top) and are listed by sqn taken as a number.
 */
public class SSO_Dictionary {
	@DatabaseField(id = true)
	String id;
	/**
	 * Held as text, so the top-level test compares against the string "0", not the number.
	 */
	@DatabaseField
	String parent_id;
	//排序
	@DatabaseField
	String sqn;
	//显示名字
	@DatabaseField
	String dic_name;
	//提交给接口的编码
	@DatabaseField
	String dic_code;
	//整数文本，JiaVActivity据此显示或隐藏输入项
	@DatabaseField
	String flag;
	public String getId() {
		return id;
	}
	public String getDic_name() {
		return dic_name;
	}
	public String getDic_code() {
		return dic_code;
	}
	public String getFlag() {
		return flag;
	}
}
