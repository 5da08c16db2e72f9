/*
 * Carries a book-list response made of a status string, an error string and a list of Book
 * entries, each a flat record of one book's identity, prices, counts and flags. Every member is a
 * field with a plain getter and setter that stores or returns the value unchanged, with no
 * validation and no derived values. The fields are package-private, so code in the same package
 * can also read and write them directly without going through the accessors.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.io.Serializable;
import java.util.List;

/**书籍实体类
 */
public class BooksResult {
	//接口状态信息
	String status;
	//错误信息
	String error;
	//书籍信息集合
	List<Book> results;
	/**
	 * Returned as the raw string that was set; this class never interprets it, so callers decide
	 * what counts as success.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	/**
	 * Returns the stored list itself, so changes made through it are seen by every holder of this
	 * result; it is null until setResults is called.
	 */
	public List<Book> getResults() {
		return results;
	}
	public void setResults(List<Book> results) {
		this.results = results;
	}
	
	
	/**
	 * Book is a non-static inner class, so each instance can only be created through an enclosing
	 * BooksResult instance and keeps a reference to it.
	 */
	public class Book implements Serializable{
		//书籍ID
		String bid;
		//书籍名字
		String bname;
		//作者
		String author;
		//书籍封面图片地址
		String bpage_address;
		//电子书阅读价格
		float eb_listprice;
		//电子书下载价格
		float eb_disprice;
		//电子书会员价格
		float eb_mebprice;
		//纸质书价格
		float pb_listprice;
		//纸质书折扣价格
		float pb_disprice;
		//纸质书会员价格
		float pb_mebprice;
		//阅读人数
		int read_count;
		//添加时间
		String addtime;
		//书籍介绍
		String bintro;
		//出版
		String published;
		//出版商
		String publishers;
		//书籍文件地址
		String bfile_address;
		//标签ID
		int cid;
		//评价打分
		float score;
		//评价人数
		int rec_count;
		//书籍属性站位头像地址
		String pro_address;
		//推荐状态
		int n_isrec;
		//评价状态
		int n_iscore;
		//书评评分
		int n_score;
		//是否购买过该书籍
		int n_isbuy;
		//是否有电子书
		int isebook;
		//是否有实体书
		int ispbook;
		//讨论数量
		int comment_count;
		//库存
		int stock;
		
		public String getBid() {
			return bid;
		}
		public void setBid(String bid) {
			this.bid = bid;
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
		public String getBpage_address() {
			return bpage_address;
		}
		public void setBpage_address(String bpage_address) {
			this.bpage_address = bpage_address;
		}
		/**
		 * All six price fields are float and default to 0.0 when never set, so a zero price cannot
		 * be told apart from one that was never filled in.
		 */
		public float getEb_listprice() {
			return eb_listprice;
		}
		public void setEb_listprice(float eb_listprice) {
			this.eb_listprice = eb_listprice;
		}
		public float getEb_disprice() {
			return eb_disprice;
		}
		public void setEb_disprice(float eb_disprice) {
			this.eb_disprice = eb_disprice;
		}
		public float getEb_mebprice() {
			return eb_mebprice;
		}
		public void setEb_mebprice(float eb_mebprice) {
			this.eb_mebprice = eb_mebprice;
		}
		public float getPb_listprice() {
			return pb_listprice;
		}
		public void setPb_listprice(float pb_listprice) {
			this.pb_listprice = pb_listprice;
		}
		public float getPb_disprice() {
			return pb_disprice;
		}
		public void setPb_disprice(float pb_disprice) {
			this.pb_disprice = pb_disprice;
		}
		public float getPb_mebprice() {
			return pb_mebprice;
		}
		public void setPb_mebprice(float pb_mebprice) {
			this.pb_mebprice = pb_mebprice;
		}
		public int getRead_count() {
			return read_count;
		}
		public void setRead_count(int read_count) {
			this.read_count = read_count;
		}
		/**
		 * addtime is kept as a string; no parsing or format check happens in this class.
		 */
		public String getAddtime() {
			return addtime;
		}
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
		public String getBintro() {
			return bintro;
		}
		public void setBintro(String bintro) {
			this.bintro = bintro;
		}
		public String getPublished() {
			return published;
		}
		public void setPublished(String published) {
			this.published = published;
		}
		public String getPublishers() {
			return publishers;
		}
		public void setPublishers(String publishers) {
			this.publishers = publishers;
		}
		public String getBfile_address() {
			return bfile_address;
		}
		public void setBfile_address(String bfile_address) {
			this.bfile_address = bfile_address;
		}
		public int getCid() {
			return cid;
		}
		public void setCid(int cid) {
			this.cid = cid;
		}
		/**
		 * score is a float while n_score is an int; the two are stored independently and nothing
		 * here keeps them consistent.
		 */
		public float getScore() {
			return score;
		}
		public void setScore(float score) {
			this.score = score;
		}
		public int getRec_count() {
			return rec_count;
		}
		public void setRec_count(int rec_count) {
			this.rec_count = rec_count;
		}
		public String getPro_address() {
			return pro_address;
		}
		public void setPro_address(String pro_address) {
			this.pro_address = pro_address;
		}
		/**
		 * The n_is* and is*book fields are ints rather than booleans, so any integer value is
		 * accepted and stored as given.
		 */
		public int getN_isrec() {
			return n_isrec;
		}
		public void setN_isrec(int n_isrec) {
			this.n_isrec = n_isrec;
		}
		public int getN_iscore() {
			return n_iscore;
		}
		public void setN_iscore(int n_iscore) {
			this.n_iscore = n_iscore;
		}
		public int getN_score() {
			return n_score;
		}
		public void setN_score(int n_score) {
			this.n_score = n_score;
		}
		public int getN_isbuy() {
			return n_isbuy;
		}
		public void setN_isbuy(int n_isbuy) {
			this.n_isbuy = n_isbuy;
		}
		public int getIsebook() {
			return isebook;
		}
		public void setIsebook(int isebook) {
			this.isebook = isebook;
		}
		public int getIspbook() {
			return ispbook;
		}
		public void setIspbook(int ispbook) {
			this.ispbook = ispbook;
		}
		public int getComment_count() {
			return comment_count;
		}
		public void setComment_count(int comment_count) {
			this.comment_count = comment_count;
		}
		/**
		 * stock is never decremented or checked here; it is just the value last set.
		 */
		public int getStock() {
			return stock;
		}
		public void setStock(int stock) {
			this.stock = stock;
		}
		
	}

}
