/*
 * Holds one measurement record and can fill its values from a device's hex reply through
 * dateFromHex; the rest is getters and setters, and the issync and ischeck flags change only
 * through their setters.
 */
package com.ixlerio.model;

import android.text.TextUtils;

public class MeasureData extends BaseModel {

	private String id;
	private String uid;
	private long measureTime;
	private float w;
	private float tbw;
	private float bmi;
	private float smr;
	private float lbm;
	private float fat;
	private int bmc;
	private float vat;
	private int kcal;
	private int bodyAge;
	private boolean issync;
	private boolean ischeck;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	/**
	 * Needs at least 22 bytes (44 hex characters), or indexing hul throws; an odd trailing
	 * character is dropped by the integer division.
	 */
	public void dateFromHex(String deviceHexRet) {
		if (TextUtils.isEmpty(deviceHexRet))
			return;
		int len = deviceHexRet.length() / 2;
		final String[] hul = new String[len];
		for (int index = 0; index < len; index++) {
			// Splits the string into two-character byte strings, so hul[i] holds byte i.
			hul[index] = deviceHexRet.substring(index * 2, index * 2 + 2);
		}
		// two-byte values arrive low byte first
		w = Tool.HexToInt(hul[7] + hul[6]) / (float) 10;
		// Each tenth-scaled value is divided by 10 as a float: bytes 8 and 9 of "D2" and "02" read
		// as "02D2" = 722, giving 72.2.
		fat = Tool.HexToInt(hul[9] + hul[8]) / (float) 10;
		bmi = Tool.HexToInt(hul[11] + hul[10]) / (float) 10;
		tbw = Tool.HexToInt(hul[13] + hul[12]) / (float) 10;
		// vat, kcal, bodyAge and bmc are taken whole with no division, and vat and bodyAge come
		// from a single byte.
		vat = Tool.HexToInt(hul[14]);
		lbm = Tool.HexToInt(hul[16] + hul[15]) / (float) 10;
		kcal = Tool.HexToInt(hul[18] + hul[17]);
		bodyAge = Tool.HexToInt(hul[19]);

		bmc = Tool.HexToInt(hul[21] + hul[20]);

		// smr is read only from replies longer than 25 bytes; otherwise it keeps its earlier
		// value, which is 0 on a new object.
		if (len > 25)
			smr = Tool.HexToInt(hul[23] + hul[22]) / (float) 10;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isIssync() {
		return issync;
	}

	public void setIssync(boolean issync) {
		this.issync = issync;
	}

	public float getW() {
		return w;
	}

	public void setW(float w) {
		this.w = w;
	}

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public float getFat() {
		return fat;
	}

	public void setFat(float fat) {
		this.fat = fat;
	}

	public float getTbw() {
		return tbw;
	}

	public void setTbw(float tbw) {
		this.tbw = tbw;
	}

	public float getLbm() {
		return lbm;
	}

	public void setLbm(float lbm) {
		this.lbm = lbm;
	}

	public int getBmc() {
		return bmc;
	}

	public void setBmc(int bmc) {
		this.bmc = bmc;
	}

	public float getVat() {
		return vat;
	}

	public void setVat(float vat) {
		this.vat = vat;
	}

	public int getKcal() {
		return kcal;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public float getSmr() {
		return smr;
	}

	public void setSmr(float smr) {
		this.smr = smr;
	}
}
