/*
 * Holds a score report's reply: status and error text, and results as the book's new average score
 * as a float. The fields have getters only.
 */
package com.pelmevo.yiqidu.WebInterfaceEntity;

/**
 * Answer of the reading API's reportScoreBook: results is the book's new average score.
 */
public class BookScore {
	String status;
	
	String error;
	
	float results;
	
	public String getStatus() {
		return status;
	}
	public String getError() {
		return error;
	}
	public float getResults() {
		return results;
	}
}
