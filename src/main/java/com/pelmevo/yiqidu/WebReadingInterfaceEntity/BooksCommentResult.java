/*
 * Wraps a list of book comments: status and error text, then results as BookComment items. Each
 * item carries the comment itself, who wrote it and where in the book it sits. It also carries the
 * book's title, author, publisher and cover, so a comment can be shown apart from its book. The
 * comment fields come only from the reply, while the book fields also have setters.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.io.Serializable;
import java.util.List;

/**书评列表实体类
 */
public class BooksCommentResult {
	
	String status;
	
	String error;
	
	List<BookComment> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<BookComment> getResults() {
		return results;
	}

	/**
	 * Serializable: it is handed to CEDetailsActivity as an extra. Times are seconds as text.
	 */
	public class BookComment implements Serializable{
		//书评ID
		String commid;
		//评论用户ID
		String uid;
		//评论用户昵称
		String uname;
		//评论用户头像地址
		String userphoto;
		//评论内容
		String comm_content;
		//评论类型：1全书 2章节 3页
		String comm_type;
		//章节位置
		String comm_chapter_loc;
		//页位置
		String comm_pages_loc;
		//评论时间
		String comm_time;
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
		
		public String getCommid() {
			return commid;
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
		public String getComm_content() {
			return comm_content;
		}
		/**
		 * The type is kept as text, so compare it with "1", "2" or "3" (whole book, chapter, page)
		 * as strings, not as numbers.
		 */
		public String getComm_type() {
			return comm_type;
		}
		public String getComm_chapter_loc() {
			return comm_chapter_loc;
		}
		public String getComm_pages_loc() {
			return comm_pages_loc;
		}
		/**
		 * The time is seconds as text. Parse it and multiply by 1000 before building a
		 * java.util.Date; for example, "60" gives 60000 ms.
		 */
		public String getComm_time() {
			return comm_time;
		}
		public String getBname() {
			return bname;
		}
		/**
		 * Only the book fields have setters, so code can fill them in on a comment without
		 * touching what the user wrote.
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
