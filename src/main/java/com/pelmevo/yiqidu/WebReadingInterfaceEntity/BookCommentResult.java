/*
 * Wraps the reply to posting a comment; results is the new comment in the same BookComment shape
 * that comment lists use.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**发表书评返回实体类
 */
public class BookCommentResult {
	
	String status;
	
	String error;
	//新发表的书评
	BooksCommentResult.BookComment results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public BooksCommentResult.BookComment getResults() {
		return results;
	}

}
