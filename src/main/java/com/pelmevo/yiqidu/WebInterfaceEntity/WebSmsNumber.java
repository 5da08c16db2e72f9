/*
 * Holds one response as plain mutable state: each private field has a getter that returns it and a
 * setter that overwrites it, with no checks, no links between fields and only Java's zero and null
 * defaults.
 */
package com.pelmevo.yiqidu.WebInterfaceEntity;

import java.util.List;

public class WebSmsNumber {
	private String errorMsg;
	
	private int code;
	/**
	 * Elements are typed only as Object, so callers must cast each entry themselves; the getter
	 * returns the same list reference that was set, and it is null until setDatas runs.
	 */
	private List<Object> datas;
	private int defaltcount;
	private String error;
	private int maxcount;
	private int total;
	private String yangzhengma;
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<Object> getDatas() {
		return datas;
	}
	public void setDatas(List<Object> datas) {
		this.datas = datas;
	}
	public int getDefaltcount() {
		return defaltcount;
	}
	public void setDefaltcount(int defaltcount) {
		this.defaltcount = defaltcount;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public int getMaxcount() {
		return maxcount;
	}
	public void setMaxcount(int maxcount) {
		this.maxcount = maxcount;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getYangzhengma() {
		return yangzhengma;
	}
	public void setYangzhengma(String yangzhengma) {
		this.yangzhengma = yangzhengma;
	}
	
	
	
}
