/*
 * Describes one book line inside an order: which book, how many, at what price, and display
 * details such as name, author, publisher and cover address. It is a top-level class, unlike the
 * nested element types of the other result classes, so instances can be created without an
 * enclosing object.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**我的订单中图书
 */
public class OrdersFormBookInfo {
	//书籍ID
	String bid;
	//书籍类型
	int or_type;
	//书籍数量
	int or_count;
	//书籍价格
	String or_price;
	//书籍名字
	String bname;
	//书籍作者
	String author;
	//书籍出版商
	String publishers;
	//书籍图片地址
	String bpage_address;
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public int getOr_type() {
		return or_type;
	}
	public void setOr_type(int or_type) {
		this.or_type = or_type;
	}
	public int getOr_count() {
		return or_count;
	}
	public void setOr_count(int or_count) {
		this.or_count = or_count;
	}
	public String getOr_price() {
		return or_price;
	}
	/**
	 * or_price is a string, not a float like the prices in BooksResult.Book, so any arithmetic on
	 * it needs parsing first.
	 */
	public void setOr_price(String or_price) {
		this.or_price = or_price;
	}
	public String getBname() {
		return bname;
	}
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
	public String getBpage_address() {
		return bpage_address;
	}
	public void setBpage_address(String bpage_address) {
		this.bpage_address = bpage_address;
	}
	
	

}
