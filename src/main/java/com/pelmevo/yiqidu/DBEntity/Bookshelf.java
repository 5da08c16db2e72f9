/*
 * ORMLite maps every annotated field to a bookshelf column of the same name and builds rows
 * through the implicit no-argument constructor. The primary key id is supplied by the caller, not
 * generated. Flags such as status and is_read are text, so they are compared as strings like "0"
 * and "1", not as numbers.
 */
package com.pelmevo.yiqidu.DBEntity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A book on a user's shelf (table bookshelf); all columns are text. Serializable, as it is passed
 * between screens as an extra.
 */
public class Bookshelf implements Serializable {
	//主键，UUID
	@DatabaseField(id = true)
	String id;
	//用户memcard
	@DatabaseField
	String uid;
	//书籍ID
	@DatabaseField
	String bid;
	//书名
	@DatabaseField
	String book_name;
	//作者
	@DatabaseField
	String book_author;
	//出版商
	@DatabaseField
	String book_press;
	//出版时间
	@DatabaseField
	String book_published;
	//简介
	@DatabaseField
	String book_intro;
	//epub文件名
	@DatabaseField
	String book_address;
	//封面文件名
	@DatabaseField
	String book_img;
	/**
	 * Stored as text like every other column; this class offers only a setter for it.
	 */
	@DatabaseField
	String book_md5;
	//0试读 1已购买
	@DatabaseField
	String status;
	//0未读 1已读
	@DatabaseField
	String is_read;
	//阅读进度，百分比
	@DatabaseField
	String read_position;
	//添加时间
	@DatabaseField
	String addtime;
	//最后阅读时间
	@DatabaseField
	String lasttime;
	/**
	 * Free-text column that this class only writes, through setRemark.
	 */
	@DatabaseField
	String remark;
	public String getId() {
		return id;
	}
	/**
	 * ORMLite finds and updates rows by this value, so changing it on a saved object addresses a
	 * different row.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getBook_name() {
		return book_name;
	}
	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}
	public void setBook_author(String book_author) {
		this.book_author = book_author;
	}
	public void setBook_press(String book_press) {
		this.book_press = book_press;
	}
	public void setBook_published(String book_published) {
		this.book_published = book_published;
	}
	public void setBook_intro(String book_intro) {
		this.book_intro = book_intro;
	}
	public String getBook_address() {
		return book_address;
	}
	public void setBook_address(String book_address) {
		this.book_address = book_address;
	}
	public String getBook_img() {
		return book_img;
	}
	public void setBook_img(String book_img) {
		this.book_img = book_img;
	}
	public void setBook_md5(String book_md5) {
		this.book_md5 = book_md5;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIs_read() {
		return is_read;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	/**
	 * Returns the percentage as stored text; callers must parse it before doing any arithmetic.
	 */
	public String getRead_position() {
		return read_position;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
