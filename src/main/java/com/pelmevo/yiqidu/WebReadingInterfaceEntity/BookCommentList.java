/*
 * Wraps a reply of comments grouped by book. Each CommentList in results pairs one
 * BooksResult.Book with the BooksCommentResult.BookComment items on it, so it reuses those types
 * instead of repeating their fields.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**按书籍分组的书评实体类
 */
public class BookCommentList {
	
	String status;
	
	String error;
	
	List<CommentList> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<CommentList> getResults() {
		return results;
	}

	/**
	 * One book with the comments made on it.
	 */
	public class CommentList{
		//书籍信息
		BooksResult.Book bookinfo;
		//该书的书评
		List<BooksCommentResult.BookComment> commentlist;
		
		public BooksResult.Book getBookinfo() {
			return bookinfo;
		}
		public List<BooksCommentResult.BookComment> getCommentlist() {
			return commentlist;
		}
	}

}
