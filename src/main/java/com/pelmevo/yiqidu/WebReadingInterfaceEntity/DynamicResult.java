/*
 * Carries a list of activity entries with a status and an error string, in the same status, error
 * and results shape as the other result classes in this package. Each DynamicInfo is a flat record
 * of strings plus one int type, exposed through getters and setters that store values unchanged.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**动态相关实体类
 */
public class DynamicResult {
	
	String status;
	
	String error;
	
	/**
	 * Null until setResults runs; the getter hands back this same list object rather than a copy.
	 */
	List<DynamicInfo> results;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<DynamicInfo> getResults() {
		return results;
	}

	public void setResults(List<DynamicInfo> results) {
		this.results = results;
	}
	
	
	
	/**
	 * Non-static inner class, so each DynamicInfo must be created through an enclosing
	 * DynamicResult instance.
	 */
	public class DynamicInfo{
		//动态信息ID
		String dyid;
		
		//动态内容
		String dmc_content;
		//动态用户ID
		String dmc_uid;
		//动态绑定地址
		String dmc_path;
		//动态类型
		int dmc_type;
		//动态时间
		String dmc_time;
		//动态绑定书籍ID
		String bid;
		
		public String getDyid() {
			return dyid;
		}
		public void setDyid(String dyid) {
			this.dyid = dyid;
		}
		public String getDmc_content() {
			return dmc_content;
		}
		public void setDmc_content(String dmc_content) {
			this.dmc_content = dmc_content;
		}
		public String getDmc_uid() {
			return dmc_uid;
		}
		public void setDmc_uid(String dmc_uid) {
			this.dmc_uid = dmc_uid;
		}
		public String getDmc_path() {
			return dmc_path;
		}
		public void setDmc_path(String dmc_path) {
			this.dmc_path = dmc_path;
		}
		/**
		 * dmc_type is an int code with no range check, and dmc_time is stored as an unparsed
		 * string.
		 */
		public int getDmc_type() {
			return dmc_type;
		}
		public void setDmc_type(int dmc_type) {
			this.dmc_type = dmc_type;
		}
		public String getDmc_time() {
			return dmc_time;
		}
		public void setDmc_time(String dmc_time) {
			this.dmc_time = dmc_time;
		}
		public String getBid() {
			return bid;
		}
		public void setBid(String bid) {
			this.bid = bid;
		}
		
	}

}
