package com.pelmevo.yiqidu.ThirdEntity;

/**
 * QQ user from graph.qq.com user/get_user_info, filled by QQUserInfo.
 */
public class QQUser {
	private String figureUrl;
	private String figureUrl_1;
	private String figureUrl_2;
	//figureurl_qq_1，QQ头像
	private String figureUrl_qq;
	private String nickName;
	private String gender;
	private int is_yellow_vip;
	private int is_yellow_year_vip;
	private int level;
	private int yellow_vip_level;
	private int vip;
	public void setFigureUrl(String figureUrl) {
		this.figureUrl = figureUrl;
	}
	public void setFigureUrl_1(String figureUrl_1) {
		this.figureUrl_1 = figureUrl_1;
	}
	public void setFigureUrl_2(String figureUrl_2) {
		this.figureUrl_2 = figureUrl_2;
	}
	public String getFigureUrl_qq() {
		return figureUrl_qq;
	}
	public void setFigureUrl_qq(String figureUrl_qq) {
		this.figureUrl_qq = figureUrl_qq;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setIs_yellow_vip(int is_yellow_vip) {
		this.is_yellow_vip = is_yellow_vip;
	}
	public void setIs_yellow_year_vip(int is_yellow_year_vip) {
		this.is_yellow_year_vip = is_yellow_year_vip;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setYellow_vip_level(int yellow_vip_level) {
		this.yellow_vip_level = yellow_vip_level;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
}
