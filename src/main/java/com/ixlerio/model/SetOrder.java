/*
 * Builds a device command carrying user profile data under code "32", encoded as a hex string.
 */
package com.ixlerio.model;

import java.util.Calendar;

public class SetOrder extends Order {

	private int user_code = 1;
	private int sex = 0;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private float weigh = 0;
	private float height = 0;

	public SetOrder() {
		setCode("32");
	}

	/**
	 * Counts whole calendar years only, and an unset year of 0 yields the current year.
	 */
	public int getAge() {
		Calendar calendar = Calendar.getInstance();
		int cyear = calendar.get(Calendar.YEAR);
		return cyear - year;
	}

	@Override
	public String getDataPackage() {
		StringBuilder builder = new StringBuilder();
		int age = getAge();
		// A nonzero sex sets the top bit of the age byte, so age 30 becomes 158, hex "9e".
		if (sex != 0)
			age += 128;

		// Example: user_code 1, that age and height 170.5 give "01" + "9e" + "a906" = "019ea906".
		builder.append(Tool.IntToHex(user_code, 2))
				.append(Tool.IntToHex(age, 2))
				.append(Tool.IntToHex((int) (height * 10), 4));
		return builder.toString();
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setWeigh(float weigh) {
		this.weigh = weigh;
	}

	public void setHeight(float height) {
		this.height = height;
	}

}
