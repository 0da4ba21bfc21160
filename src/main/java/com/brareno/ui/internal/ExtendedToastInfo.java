package com.brareno.ui.internal;

/**
 * What PPImpl.showToast shows: an icon, a message and, when given, an image URL that replaces the icon once loaded.
 */
public class ExtendedToastInfo {
	public final int imgRes;
	public final String msg;
	public final String imgUrl;
	public final boolean isProfileImage;

	public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean isProfileImage) {
		this.imgRes = imgRes;
		this.msg = msg;
		this.imgUrl = imgUrl;
		this.isProfileImage = isProfileImage;
	}
}
