/*
 * Converts between ints and hex strings, swapping byte order for four-digit values.
 */
package com.ixlerio.model;

public class Tool {

	public static String IntToHex(int x, int len) {
		return HLChandle(String.format("%1$0" + len + "x", x));
	}

	/**
	 * Only four-character input is swapped, so "06a9" becomes "a906".
	 */
	public static String HLChandle(String s) {
		if (s.length() == 4) {
			String subS = s.substring(0, 2);
			s = s.substring(2, 4) + subS;
		}

		return s;
	}

	public static int HexToInt(String number) {
		return Integer.parseInt(number, 16);
	}
}
