package com.brareno.core.internal.model;

import com.google.gson.JsonObject;

/**
 * Holds a JSON object of an answer as it came (null when it wasn't an object).
 */
public class JsonObjectWrapper {

	private JsonObject jsonObject;

	public JsonObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public String toString() {
		return String.valueOf(jsonObject);
	}
}
