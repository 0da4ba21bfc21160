/*
 * Holds an image for one URL, returning a stored drawable at once and swapping in the downloaded
 * bitmap when ImageGetter calls back. The first call to getIcon or getPromotionBannerImg starts a
 * single download, and later calls just return whatever is stored. getIcon resizes the bitmap, and
 * both methods store the default icon on an ordinary error. The banner variant handles timeouts
 * differently: it reports onTimeOut and clears the loading flag, so a later call starts a fresh
 * download.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * URL Image store class
 */
public class PPUrlImage implements PPImage{

	/**
	 * Both entries read the same dimension, so the default size is square; it is read once at
	 * class initialisation, so PPCore must already hold a context when this class is first used.
	 */
	static final int[] defaultImgCoord = { PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small),
											PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small) };

	/**
	 * Set by the first fetch call and then blocks further requests; only a banner timeout clears
	 * it again.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Set on every callback path except a banner timeout.
	 */
	private AtomicBoolean isloadingCompleted = new AtomicBoolean(false);
	/**
	 * When non-null, getIcon uses it instead of defaultImgCoord; it must be set before the load
	 * callback runs to take effect.
	 */
	int[] customImgCoord = null;
	/**
	 * Starts as the placeholder and is replaced from the download callback while callers may be
	 * reading it.
	 */
	final AtomicReference<BitmapDrawable> loadingIcon;
	final BitmapDrawable defaultIcon;
	final String imgUrl;

	public PPUrlImage(BitmapDrawable	loadingIcon, BitmapDrawable defaultIcon, String	imUrl){
		this.loadingIcon = new AtomicReference<BitmapDrawable>(loadingIcon);
		this.defaultIcon = defaultIcon;
		imgUrl = imUrl;
	}

	public PPUrlImage setCustomImageCoord(int[] newCoord){
		this.customImgCoord = newCoord;
		return this;
	}
	/**
	 * Get Icon Image.
	 */
	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		// Only the first call issues a request; repeated calls just return the current drawable.
		if(loading.get() == false) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter(){
				@Override
				public void onLoad(Bitmap content) {
					isloadingCompleted.set(true);
					int[] imgCoord = defaultImgCoord;
					if(customImgCoord != null){
						imgCoord = customImgCoord;
					}
					Bitmap bitmap = ImageGetter.resize(content, null, imgCoord);
					// The stored drawable and the one passed to the callback are separate wrappers
					// around the same resized bitmap.
					loadingIcon.set(new BitmapDrawable(bitmap));
					if(callback != null) {
						callback.onImageLoaded(new BitmapDrawable(bitmap));
					}
				}
				@Override
				public void onError(Throwable e) {
					isloadingCompleted.set(true);
					loadingIcon.set(defaultIcon);
					if(callback != null) {
						callback.onImageLoaded(defaultIcon);
					}
				}
			}, imgUrl, true);
		}
		// The placeholder until a callback has replaced it.
		return loadingIcon.get();
	}

	public BitmapDrawable getPromotionBannerImg(final PPImageCallbackTimeOut callback) {
		if(loading.get() == false) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter(){
				@Override
				public void onLoad(Bitmap content) {
					isloadingCompleted.set(true);
					loadingIcon.set(new BitmapDrawable(content));
					if(callback != null) {
						callback.onImageLoaded(new BitmapDrawable(content));
					}
				}
				@Override
				public void onError(Throwable e) {
					// Three kinds of exception count as a timeout here.
					if(e instanceof TimeoutException ||
							e instanceof SocketTimeoutException ||
							e instanceof ConnectTimeoutException){
						if(callback != null) {
							callback.onTimeOut(imgUrl);
						}
						// With loading cleared, the next call retries; isloadingCompleted stays
						// false and the placeholder stays stored.
						loading.set(false);
					}else{
						isloadingCompleted.set(true);
						loadingIcon.set(defaultIcon);
						if(callback != null) {
							callback.onImageLoaded(defaultIcon);
						}
					}

				}
			}, imgUrl, true);
		}
		return loadingIcon.get();
	}

	/**
	 * return true when all task is finished.
	 */
	public boolean isLoadingComplete(){
		// Stays false while a request is pending and after a banner timeout.
		return isloadingCompleted.get();
	}

	/**
	 * Get Currently stored Image Always.
	 */
	public BitmapDrawable getImage() {
		return loadingIcon.get();
	}

	/**
	 * Return Image Url
	 */
	public String getImageUrl(){
		return imgUrl;
	}
}
