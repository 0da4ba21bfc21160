/*
 * Describes a link as three resource ids: a short label, an optional longer title and a URL, and
 * can be sent through a Parcel.
 */
package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.ui.widget.PPLabelLinkItem;

public class EulaLinkItem implements PPLabelLinkItem, Parcelable {
	private int mLabelRes;
	/**
	 * -1 marks that no long label exists.
	 */
	private int mLongLabelRes = -1;
	private int mUrlRes;
	
	public EulaLinkItem(int labelRes, int urlRes) {
		this(labelRes, -1/* invalid res */, urlRes);
	}
	
	public EulaLinkItem(int labelRes, int longLableRes, int urlRes) {
		mLabelRes = labelRes;
		mLongLabelRes = longLableRes;
		mUrlRes = urlRes;
	}
	
	@Override
	public int getLabelRes() {
		return mLabelRes;
	}
	
	public int getTitleRes() {
		// Falls back to the short label when no long label was given, e.g. (10, -1, 20) gives 10,
		// and (10, 11, 20) gives 11.
		return (mLongLabelRes != -1) ? mLongLabelRes : mLabelRes;
	}

	@Override
	public int getUrlRes() {
		return mUrlRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLabelRes);
		dest.writeInt(mLongLabelRes);
		dest.writeInt(mUrlRes);
	}
	
	public static final Parcelable.Creator<EulaLinkItem> CREATOR = new Parcelable.Creator<EulaLinkItem>() {

		@Override
		public EulaLinkItem createFromParcel(Parcel source) {
			int labelRes = source.readInt();
			int longLableRes = source.readInt();
			int urlRes = source.readInt();
			
			return new EulaLinkItem(labelRes, longLableRes, urlRes);
		}

		@Override
		public EulaLinkItem[] newArray(int size) {
			return new EulaLinkItem[size];
		}
		
	};
}
