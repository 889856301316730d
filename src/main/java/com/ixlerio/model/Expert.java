/*
 * Plain data holder describing an expert, with a get and set pair for each field and no logic of
 * its own. Setters store values as given, including list references, so later changes to a list
 * passed in show through the getters.
 */
package com.ixlerio.model;

import java.util.List;

public class Expert {
	private String sign;
	/**
	 * percent is stored as passed, with no range enforced.
	 */
	private float percent;
	private String expert_avatar;
	/**
	 * servicedUsersCount is set on its own and is not derived from servicedUsers, so the two can
	 * differ.
	 */
	private int servicedUsersCount;
	private String subtitle;
	private List<String> servicedUsers;
	private List<String> thumbList;
	private int expert_id;
	private boolean expert_active;
	private String expert_name;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public String getExpert_avatar() {
		return expert_avatar;
	}

	public void setExpert_avatar(String expert_avatar) {
		this.expert_avatar = expert_avatar;
	}

	public int getServicedUsersCount() {
		return servicedUsersCount;
	}

	public void setServicedUsersCount(int servicedUsersCount) {
		this.servicedUsersCount = servicedUsersCount;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<String> getServicedUsers() {
		return servicedUsers;
	}

	public void setServicedUsers(List<String> servicedUsers) {
		this.servicedUsers = servicedUsers;
	}

	public List<String> getThumbList() {
		return thumbList;
	}

	public void setThumbList(List<String> thumbList) {
		this.thumbList = thumbList;
	}

	public int getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(int expert_id) {
		this.expert_id = expert_id;
	}

	public boolean isExpert_active() {
		return expert_active;
	}

	public void setExpert_active(boolean expert_active) {
		this.expert_active = expert_active;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}
}
