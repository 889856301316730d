package com.ixlerio.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that parses the measurement sync reply.
 */
public class MyGsonBuilder {

	public Gson createGson() {
		return new GsonBuilder().create();
	}
}
