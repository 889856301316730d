package com.ixlerio.model;

/**
 * A product of the shop list. Parsed by Gson, so the field names are the server's JSON keys.
 */
public class Product extends BaseModel {

	private String title;
	private String origin;
	/** The image URL. */
	private String pic;
	private String price;
	private String saler;
	private String weight;
	/** Pre-sale phone. */
	private String preTel;
	/** After-sale phone. */
	private String afterTel;
	/** The shop page. */
	private String taobaourl;

	public String getTitle() {
		return title;
	}

	public String getOrigin() {
		return origin;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}

	public String getSaler() {
		return saler;
	}

	public String getWeight() {
		return weight;
	}

	public String getPreTel() {
		return preTel;
	}

	public String getAfterTel() {
		return afterTel;
	}

	public String getTaobaourl() {
		return taobaourl;
	}
}
