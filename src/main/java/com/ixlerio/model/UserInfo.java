package com.ixlerio.model;

/**
 * The logged-in user, or a team member. Parsed by Gson, so the field names are the server's JSON
 * keys.
 */
public class UserInfo extends BaseModel {

	private String uid;
	private String nick;
	private String tel;
	private String pwd;
	/** 1 is male, any other value female. */
	private int sex;
	private int age;
	/** In cm. */
	private int height;
	/** yyyyMMdd. */
	private String birthday;
	/** The image URL. */
	private String avatar;
	/** The coach's phone. */
	private String coachTel;
	private boolean coach;
	/** A new member who has not answered the questionnaire yet. */
	private boolean fresh;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCoachTel() {
		return coachTel;
	}

	public void setCoachTel(String coachTel) {
		this.coachTel = coachTel;
	}

	public boolean isCoach() {
		return coach;
	}

	public void setCoach(boolean coach) {
		this.coach = coach;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		this.fresh = fresh;
	}
}
