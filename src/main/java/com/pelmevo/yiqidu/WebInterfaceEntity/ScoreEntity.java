package com.pelmevo.yiqidu.WebInterfaceEntity;

/**
 * Plain holder; score is an int, so an unset score reads as 0, not as missing.
 */
public class ScoreEntity {
	private String memcard;
	private int score;
	/**
	 * @return the memcard
	 */
	public String getMemcard() {
		return memcard;
	}
	/**
	 * @param memcard the memcard to set
	 */
	public void setMemcard(String memcard) {
		this.memcard = memcard;
	}
	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}
	/**
	 * @param score the score to set
	 */
	public void setScore(int score) {
		this.score = score;
	}
	
	
}
