/*
 * Groups a user's participation records into one response: status and error strings plus a single
 * MyParticipateInfo holding three lists, each typed with the nested element class of another
 * result class in this package.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**用户参与实体类
 */
public class MyParticipateResult {
	
	String status;
	
	String error;
	
	/**
	 * Unlike the list-valued results in the sibling classes, this holds a single object, and the
	 * lists sit inside it.
	 */
	MyParticipateInfo results;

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

	public MyParticipateInfo getResults() {
		return results;
	}

	public void setResults(MyParticipateInfo results) {
		this.results = results;
	}

	/**
	 * Each of the three lists may separately be null or empty; nothing here fills or checks them,
	 * and the getters return the stored lists themselves.
	 */
	public class MyParticipateInfo{
		//讨论信息
		List<BooksCommentResult.BookComment> comment_list;
		//报错信息
		List<BooksErrorCorrectionResult.BookErrorCorrection> errcorrection_list;
		//推荐信息
		List<BookRecommendResult.BookRecommend> recommend_list;
		
		public List<BooksCommentResult.BookComment> getComment_list() {
			return comment_list;
		}
		public void setComment_list(List<BooksCommentResult.BookComment> comment_list) {
			this.comment_list = comment_list;
		}
		public List<BooksErrorCorrectionResult.BookErrorCorrection> getErrcorrection_list() {
			return errcorrection_list;
		}
		public void setErrcorrection_list(List<BooksErrorCorrectionResult.BookErrorCorrection> errcorrection_list) {
			this.errcorrection_list = errcorrection_list;
		}
		public List<BookRecommendResult.BookRecommend> getRecommend_list() {
			return recommend_list;
		}
		public void setRecommend_list(List<BookRecommendResult.BookRecommend> recommend_list) {
			this.recommend_list = recommend_list;
		}
	}

}
