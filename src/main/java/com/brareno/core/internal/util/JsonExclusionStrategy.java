package com.brareno.core.internal.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves out of Gson's (de)serialization the fields of the given class (nothing when it is null).
 */
public class JsonExclusionStrategy implements ExclusionStrategy {

	private final Class<?> typeToSkip;

	public JsonExclusionStrategy(Class<?> typeToSkip) {
		this.typeToSkip = typeToSkip;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return clazz == typeToSkip;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return false;
	}
}
