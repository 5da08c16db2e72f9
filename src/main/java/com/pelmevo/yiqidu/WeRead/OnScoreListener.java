package com.pelmevo.yiqidu.WeRead;

/**
 * Implemented by whatever must react when a score is set.
 */
interface OnScoreListener {
	
	/**
	 * 
	 * @param score 用户获取的分数
	 */
	void onScore(float score);

}
