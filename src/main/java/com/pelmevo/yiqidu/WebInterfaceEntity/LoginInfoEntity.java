/*
 * Holds one member as the account API sends it, reached through WebLogin.getDatas after login,
 * register or sync. Every field except score has a setter, so code that copies or edits member
 * data can change all of it but the points.
 */
package com.pelmevo.yiqidu.WebInterfaceEntity;

/**
 * The logged-in member as the account API returns it.
 */
public class LoginInfoEntity {
	private String memcard;
	private String userid;
	private String nickname;
	private String photo;
	private String mobile;
	/**
	 * 0 ordinary member, 1 V member; LoginUtil.getUserLevel maps it to the reading level.
	 */
	private int membertype;
	//积分
	private int score;
	public String getMemcard() {
		return memcard;
	}
	public void setMemcard(String memcard) {
		this.memcard = memcard;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getMembertype() {
		return membertype;
	}
	public void setMembertype(int membertype) {
		this.membertype = membertype;
	}
	/**
	 * This is the points total. AppTest.points reads it from a fresh sync to check awards.
	 */
	public int getScore() {
		return score;
	}
}
