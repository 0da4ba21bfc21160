/*
 * Offers a choice of profile images: a grid of image URLs from the server and, when
 * PPImpl.enableCameraGalleryProfile is set, album and camera pickers whose results come back in
 * onActivityResult and are uploaded through UIHelper.uploadImage. Tapping a grid cell sends that
 * cell's URL with PPCore.setProfileImageUrl. Success, failure, the close icon and the back key
 * each finish the activity, report through JSONManager with the OPEN_PROFILE callback from
 * CallbackManager, and then call invokeOnViewClose. The grid adapter sets each image's height to
 * the column width so cells come out square, and it works out that width itself on older platform
 * versions.
 */
package com.brareno.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.io.IOException;
import java.util.List;

public class PPSetProfileImage extends PPWhiteBaseDialog {
	/**
	 * Assigned in onCreate and read by the grid click listener, the adapter and the two
	 * column-size helpers.
	 */
	GridView gvImage;
	/**
	 * Guards only the album and camera rows; grid taps do not check it.
	 */
	boolean btnClickedFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {

			setTitle(getString(R.string.pp_profile_image));

			gvImage = (GridView) findViewById(R.id.profile_image);
			gvImage.setOnItemClickListener(new GridView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The adapter is built from the URL strings returned by getProfileImageList,
					// so the item at the tapped position is the image URL itself.
					final String imageUrl = ((String) gvImage.getAdapter().getItem(position));

					PPCore.getInstance().setProfileImageUrl(new ApiCallbackAdapter<Boolean>() {

						@Override
						public void onError(Throwable e) {
							Intent intent = new Intent();
							intent.putExtra("error", e.toString());
							// A failure still returns RESULT_OK to the caller, with e.toString()
							// under the "error" extra; on success the result is RESULT_OK with no
							// data.
							setResult(Activity.RESULT_OK, intent);
							finish();
							JSONManager.invokeOnProfileFail("image", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
							JSONManager.invokeOnViewClose(5);
						}

						@Override
						public void onSuccess(Boolean result) {
							setResult(Activity.RESULT_OK);
							finish();
							JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + imageUrl + "\"}", CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
							JSONManager.invokeOnProfileChange(null, null, true);
							JSONManager.invokeOnViewClose(5);
						}
					}, imageUrl);
				}
			});

			final RelativeLayout laAlbum = (RelativeLayout) findViewById(R.id.la_profile_album);
			final RelativeLayout laCamera = (RelativeLayout) findViewById(R.id.la_profile_camera);

			PPImpl instanceIfValid = (PPImpl) PPImpl.getInstanceIfValid();
			// With the flag off, both picker rows are removed from the layout and never get click
			// listeners.
			if (!PPImpl.enableCameraGalleryProfile) {
				laAlbum.setVisibility(View.GONE);
				laCamera.setVisibility(View.GONE);
			} else {
				laAlbum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!btnClickedFlag) {
							btnClickedFlag = true;
							// The release is posted right away, so the flag clears 300 ms after
							// the tap, not when the picker returns.
							btnRelease();
							UIHelper.openImageLibrary(PPSetProfileImage.this);
						}
					}
				});
				laCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!btnClickedFlag) {
							btnClickedFlag = true;
							btnRelease();
							try {
								// An IOException while opening the camera keeps the dialog open
								// and shows the pp_err_camera message instead.
								UIHelper.openCamera(PPSetProfileImage.this);
							} catch (IOException e) {
								UIHelper.showConfirmDiag(PPSetProfileImage.this, PPSetProfileImage.this.getText(R.string.pp_err_camera).toString(), false, null);
							}
						}
					}
				});
			
			}

			titleView.setCloseImageClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					JSONManager.invokeOnProfileFail("image", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
					JSONManager.invokeOnViewClose(5);
				}
			});
			
			// load the list of selectable profile images
			PPCore.getInstance().getProfileImageList(new ApiCallbackAdapter<List<String>>() {

				@Override
				public void onSuccess(List<String> result) {
					super.onSuccess(result);
					consistGridView(result);
				}
			});

		}
	}

	@Override
	protected void init() {
		// Sets the inherited layoutId to pp_white_base_noscroll_screen; no data is loaded here,
		// because the image list is requested in onCreate.
		layoutId = R.layout.pp_white_base_noscroll_screen;
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_set_profile_image;
	}

	private void consistGridView(final List<String> imageList) {

		gvImage.setAdapter(new ArrayAdapter<String>(this, R.layout.pp_white_diag_set_profile_image_item, imageList) {
			// Cached per adapter once it is positive; a result of 0 or AUTO_FIT makes getView
			// compute it again for the next row.
			private int columnWidth = 0;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Rows are recycled, so a new row is inflated only when the grid offers no old
				// view to reuse.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					convertView = inflater.inflate(R.layout.pp_white_diag_set_profile_image_item, parent, false);
				}
				
				final ImageView img = (ImageView) convertView.findViewById(R.id.row_item);
				// PPUrlImage gets the loading and default-user drawables plus this row's URL;
				// whatever getIcon returns is shown now, and onImageLoaded later replaces it with
				// the loaded bitmap.
				img.setImageDrawable(new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()),
						Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()), getItem(position)).setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
						.getIcon(new PPImageCallback() {

					@Override
					public void onImageLoaded(BitmapDrawable content) {
						img.setImageDrawable(content);
					}
				}));

				if (this.columnWidth <= 0) {
					this.columnWidth = calculateColumnWidth();
				}

				// Setting the height to the column width makes each cell square; with AUTO_FIT the
				// height from the row layout is kept.
				if (this.columnWidth != GridView.AUTO_FIT) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
					lp.height = this.columnWidth;
					img.setLayoutParams(lp);
				}

				return convertView;
			}

		});

	}
	
	@SuppressLint("NewApi")
	private int calculateColumnWidth() {
		int columnWidth;

		// From API 16 the GridView reports its column width directly; before that the width is
		// derived from the grid width, the spacing and the column count.
		if (Build.VERSION.SDK_INT >= 16) {
			columnWidth = gvImage.getColumnWidth();
		} else {
			// A width of 0 means the grid has not been laid out yet, so AUTO_FIT is returned and
			// the next row tries again.
			if (gvImage.getWidth() == 0) {
				columnWidth = GridView.AUTO_FIT;
			} else {
				int hspace = getResources().getDimensionPixelSize(R.dimen.pp_white_base_grid_hspace);
				int nColumn = getNumGridColumns();
				// Example: a grid width of 1000 px, hspace of 20 px and 4 columns gives (1000 -
				// 3*20) / 4 = 235 px per column.
				columnWidth = (gvImage.getWidth() - (nColumn - 1) * hspace) / nColumn;
			}
		}

		return columnWidth;
	}
	
	private int getNumGridColumns() {
		int numColumns;

		// getNumColumns is available from API 11; earlier versions estimate the count from a fixed
		// 80 dp column.
		if (Build.VERSION.SDK_INT >= 11) {
			numColumns = gvImage.getNumColumns();
		} else {
			if (gvImage.getWidth() == 0) {
				numColumns = GridView.AUTO_FIT;
			} else {
				int hspace = getResources().getDimensionPixelSize(R.dimen.pp_white_base_grid_hspace);
				int columnWidth = Utility.convertDpToPx(80f, getResources());
				// Counts how many 80 dp columns fit with spacing: width 1000 px, column 160 px (80
				// dp at density 2) and hspace 20 px give (1000 - 160) / 180 + 1 = 4 + 1 = 5, and
				// 5*160 + 4*20 = 880 fits while six would need 1060.
				numColumns = (gvImage.getWidth() - columnWidth) / (columnWidth + hspace) + 1;
			}
		}

		return numColumns;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		JSONManager.invokeOnProfileFail("image", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
		JSONManager.invokeOnViewClose(5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker returns here without action, and the dialog stays open.
		if (resultCode == RESULT_OK) {

			// request codes used for the album and camera picks
			if (requestCode == 1123125 || requestCode == 1123123) {
				// Turns the picker's returned data into an ImageLibraryItem; a null result still
				// goes to uploadImage, which shows an error dialog instead of uploading.
				ImageLibraryItem imageItem = UIHelper.onReturnImageGet(PPSetProfileImage.this, data, requestCode);
				uploadImage(imageItem);
			}

		}
	}
	
	private void uploadImage(ImageLibraryItem imageItem) {

		if (imageItem == null) {
			// The dialog stays open in this case, and nothing is reported to the OPEN_PROFILE
			// callback.
			UIHelper.showConfirmDiag(PPSetProfileImage.this, getString(R.string.pp_err_update_memberprofile));
		} else {
			UIHelper.uploadImage(imageItem, PPSetProfileImage.this, new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {

					Intent intent = new Intent();
					intent.putExtra("error", e.toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
					JSONManager.invokeOnProfileFail("image", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
					JSONManager.invokeOnViewClose(5);
				}

				@Override
				public void onSuccess(Boolean result) {
					setResult(Activity.RESULT_OK);
					finish();
					
					// The URL is read from the logged-in member after the upload; if there is no
					// logged-in member, the JSON carries an empty profile_img_url.
					String profileImgUrl = "";
					if (PPCore.getInstance().getLoginMember() != null) {
						profileImgUrl = PPCore.getInstance().getLoginMember().getProfileImgUrl();
					}
					
					JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + profileImgUrl + "\"}", CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
					JSONManager.invokeOnViewClose(5);
				}
			});
		}
	}

	private void btnRelease() {
		titleView.postDelayed(new Runnable() {// re-enable clicks after a short delay
			@Override
			public void run() {
				btnClickedFlag = false;
			}
		}, 300);
	}
}
