/*
 * Wraps the category list. Each Category in results has a name and the books under it, as
 * BooksResult.Book items, the same type the other book replies use.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**分类列表实体类
 */
public class CategoryListResult {
	
	String status;
	
	String error;
	
	List<Category> results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public List<Category> getResults() {
		return results;
	}

	public class Category{
		//分类名字
		String cname;
		//分类下的书籍
		List<BooksResult.Book> books_list;
		
		public String getCname() {
			return cname;
		}
		public List<BooksResult.Book> getBooks_list() {
			return books_list;
		}
	}

}
