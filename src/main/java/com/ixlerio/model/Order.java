package com.ixlerio.model;

/**
 * A command to the scale: its code followed by its data package, both hex, sent as the bytes the
 * hex spells.
 */
public abstract class Order {

	private String code = "";

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The command's data as hex, two characters a byte.
	 */
	public abstract String getDataPackage();

	public byte[] getHexBytes() {
		String hex = code + getDataPackage();
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Two lower-case hex characters a byte, no separators.
	 */
	public static String Bytes2HexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}

	/**
	 * The whole frame as hex, as it goes to the scale.
	 */
	@Override
	public String toString() {
		return Bytes2HexString(getHexBytes());
	}
}
