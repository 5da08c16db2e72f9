package com.pelmevo.yiqidu.ThirdEntity;

/**
 * Sina Weibo user from users/show, filled by SinaUserInfo.
 */
public class SinaUser {
	private int id;
	private String name;
	private String screen_name;
	private String gender;
	private String location;
	private String profile_image_url;
	private String description;
	private int friends_count;
	private int followers_count;
	private int statuses_count;
	private String status;
	private String weihao;
	private String avatar_large;
	private String avatar_hd;
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setFriends_count(int friends_count) {
		this.friends_count = friends_count;
	}
	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}
	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setWeihao(String weihao) {
		this.weihao = weihao;
	}
	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}
	public void setAvatar_hd(String avatar_hd) {
		this.avatar_hd = avatar_hd;
	}
}
