package com.brareno.core;

/**
 * Platform of an external session.
 */
public enum PlatformCode {
	KAKAO("KAKAO");

	public final String platformCode;

	PlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
}
