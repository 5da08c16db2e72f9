/*
 * Wraps the list of book recommendations. Each BookRecommend names a book by id, title and author,
 * with the recommendation time and whether it asks for a new book.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**推荐书籍实体类
 */
public class BookRecommendResult {
	
	String status;
	
	String error;
	
	List<BookRecommend> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<BookRecommend> getResults() {
		return results;
	}

	/**
	 * rec_time is a count of seconds kept as text. When is_newrecommend is 0, the recommendation
	 * points at a book that already exists.
	 */
	public class BookRecommend{
		//书籍ID
		String bid;
		//书籍名字
		String bname;
		//作者
		String author;
		//推荐时间，秒
		String rec_time;
		//是否为新书推荐，0为推荐已有书籍
		int is_newrecommend;
		
		public String getBid() {
			return bid;
		}
		public String getBname() {
			return bname;
		}
		public String getAuthor() {
			return author;
		}
		public String getRec_time() {
			return rec_time;
		}
		public int getIs_newrecommend() {
			return is_newrecommend;
		}
	}

}
