package com.ixlerio.model;

/**
 * One slide of the measuring screens' carousel. Parsed by Gson, so the field names are the
 * server's JSON keys.
 */
public class SlideInfo extends BaseModel {

	/** The image URL. */
	private String pic;
	private String text;

	public String getPic() {
		return pic;
	}

	public String getText() {
		return text;
	}
}
