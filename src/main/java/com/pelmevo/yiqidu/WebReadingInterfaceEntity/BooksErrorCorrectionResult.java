/*
 * Wraps a list of book corrections: status and error text, then results as BookErrorCorrection
 * items. Each item holds the correction's text and page, its author's id, name and photo, and the
 * book's title, author, publisher and cover. Only the book fields can be changed after the reply
 * arrives.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.io.Serializable;
import java.util.List;

/**书籍纠错列表实体类
 */
public class BooksErrorCorrectionResult {
	
	String status;
	
	String error;
	
	List<BookErrorCorrection> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<BookErrorCorrection> getResults() {
		return results;
	}

	/**
	 * Serializable: it is handed to CEDetailsActivity as an extra. err_time is seconds as text.
	 */
	public class BookErrorCorrection implements Serializable{
		//纠错ID
		String ecid;
		//纠错用户ID
		String uid;
		//纠错用户昵称
		String uname;
		//纠错用户头像地址
		String userphoto;
		//纠错内容
		String err_content;
		//纠错页位置
		String err_location;
		//纠错时间
		String err_time;
		//书籍名字
		String bname;
		//作者
		String author;
		//出版商
		String publishers;
		//出版时间
		String published;
		//书籍封面图片地址
		String bpage_address;
		
		public String getEcid() {
			return ecid;
		}
		public String getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getUserphoto() {
			return userphoto;
		}
		public String getErr_content() {
			return err_content;
		}
		/**
		 * The page of the book that the correction points at, as text.
		 */
		public String getErr_location() {
			return err_location;
		}
		/**
		 * The time is seconds as text. Multiply the parsed value by 1000 for a millisecond time;
		 * for example, "90" gives 90000.
		 */
		public String getErr_time() {
			return err_time;
		}
		public String getBname() {
			return bname;
		}
		/**
		 * The book fields are the only settable ones; the correction's own fields stay as
		 * received.
		 */
		public void setBname(String bname) {
			this.bname = bname;
		}
		public String getAuthor() {
			return author;
		}
		public void setAuthor(String author) {
			this.author = author;
		}
		public String getPublishers() {
			return publishers;
		}
		public void setPublishers(String publishers) {
			this.publishers = publishers;
		}
		public String getPublished() {
			return published;
		}
		public void setPublished(String published) {
			this.published = published;
		}
		public String getBpage_address() {
			return bpage_address;
		}
		public void setBpage_address(String bpage_address) {
			this.bpage_address = bpage_address;
		}
	}

}
