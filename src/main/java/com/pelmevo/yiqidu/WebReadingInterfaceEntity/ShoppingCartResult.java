/*
 * Wraps the shopping cart. Each ShoppingCart entry has its id, its quantity and its book as a
 * BooksResult.Book.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**购物车实体类
 */
public class ShoppingCartResult {
	
	String status;
	
	String error;
	
	List<ShoppingCart> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<ShoppingCart> getResults() {
		return results;
	}

	public class ShoppingCart{
		//购物车条目ID
		String scid;
		//数量
		int or_count;
		//书籍信息
		BooksResult.Book bookinfo;
		
		public String getScid() {
			return scid;
		}
		public int getOr_count() {
			return or_count;
		}
		/**
		 * The quantity is the only field with a setter, so a changed count can be kept on the
		 * entry itself.
		 */
		public void setOr_count(int or_count) {
			this.or_count = or_count;
		}
		public BooksResult.Book getBookinfo() {
			return bookinfo;
		}
	}

}
