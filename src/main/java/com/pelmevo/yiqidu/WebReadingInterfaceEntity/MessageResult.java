/*
 * Wraps the message list; each MessageInfo has its text and its time as a long count of seconds.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**消息实体类
 */
public class MessageResult {
	
	String status;
	
	String error;
	
	List<MessageInfo> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<MessageInfo> getResults() {
		return results;
	}

	public class MessageInfo{
		//消息内容
		String msg_content;
		//消息时间，秒
		long msg_time;
		
		public String getMsg_content() {
			return msg_content;
		}
		/**
		 * The time is in seconds, not milliseconds, so multiply by 1000 for Date or Calendar; for
		 * example, 90 becomes 90000.
		 */
		public long getMsg_time() {
			return msg_time;
		}
	}

}
