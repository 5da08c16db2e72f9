/*
 * Wraps the version check reply: status and error text, and results as one AppVersion with the new
 * version's code, name, notes, package address and forced-update flag.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**版本检测实体类
 */
public class AppVersionResult {
	
	String status;
	
	String error;
	
	AppVersion results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public AppVersion getResults() {
		return results;
	}

	/**
	 * This is a non-static inner class, so each instance is bound to an enclosing
	 * AppVersionResult.
	 */
	public class AppVersion{
		//新版本号，0为没有新版本
		int newcode;
		//版本名称
		String version;
		//更新说明
		String content;
		//安装包地址
		String url;
		//是否强制更新，1为强制
		int ismupdate;
		
		public int getNewcode() {
			return newcode;
		}
		public String getVersion() {
			return version;
		}
		public String getContent() {
			return content;
		}
		public String getUrl() {
			return url;
		}
		public int getIsmupdate() {
			return ismupdate;
		}
	}

}
