package com.ixlerio.model;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class SetOrderTest {

	/** The order's bytes: code 0x32, user 1, the age with the sex bit, the height in mm low byte first. */
	@Test
	public void theOrderCarriesAgeSexBitAndHeight() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// As the measuring screens fill it: sex one lower than stored, so a man (1) sends 0.
		assertEquals("3201" + hex(30) + "a406", order(1 - 1, year - 30, 170));
		assertEquals("3201" + hex(30 + 128) + "a906", order(0 - 1, year - 30, 170.5f));
		assertEquals("3201" + hex(45 + 128) + "0e06", order(0 - 1, year - 45, 155));
	}

	private static String order(int sex, int birthYear, float height) {
		SetOrder order = new SetOrder();
		order.setSex(sex);
		order.setYear(birthYear);
		order.setHeight(height);
		return Order.Bytes2HexString(order.getHexBytes());
	}

	private static String hex(int value) {
		return String.format("%02x", value);
	}
}
