/*
 * Wraps one book's details; results uses the same BooksResult.Book type as the book lists.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**单本书籍详情实体类
 */
public class BookResult {
	
	String status;
	
	String error;
	//书籍详情，字段同书籍列表
	BooksResult.Book results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public BooksResult.Book getResults() {
		return results;
	}

}
