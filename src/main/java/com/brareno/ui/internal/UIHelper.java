package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.dialog.PPFriendBlock;
import com.brareno.ui.dialog.PPSetProfileArea;
import com.brareno.ui.dialog.PPSetProfileGender;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/** Starts the SDK's screens and dialogs, keeps the login screens' history and runs the login flow. */
public class UIHelper {
	private static final String SDK_VERSION = "1.8 170626";
	private static final int REQUEST_IMAGE_LIBRARY = 1123125;
	private static final int REQUEST_CAMERA = 1123123;

	/** The login screens shown so far, the current one last. */
	private static final LinkedList<Intent> loginHistory = new LinkedList<Intent>();
	/** SDK screens that exitToGame closes as well. */
	private static final List<WeakReference<Activity>> registered = new ArrayList<WeakReference<Activity>>();
	private static boolean displaySDKVersion = false;
	private static File cameraFile;

	// ---------- screens ----------

	public static void openDashboard(Activity act) {
		act.startActivity(new Intent(act, PPMainMe.class));
	}

	public static void openFriendBlock(Context ctx) {
		Intent i = new Intent(ctx, PPFriendBlock.class);
		if (!(ctx instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(i);
	}

	public static void openProfile(Context ctx, String profileType, PPCallback callback) {
		Class<?> screen = "image".equals(profileType) ? PPSetProfileImage.class
				: "nickname".equals(profileType) ? PPSetProfileNickname.class
				: "gender".equals(profileType) ? PPSetProfileGender.class
				: "area".equals(profileType) ? PPSetProfileArea.class : null;
		if (screen == null) {
			JSONManager.invokeOnProfileFail(profileType, false, new IllegalArgumentException("unknown profile type"), callback);
			return;
		}
		CallbackManager.put(CallbackManager.OPEN_PROFILE, callback);
		Intent i = new Intent(ctx, screen);
		if (!(ctx instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(i);
	}

	/** The index in the last banner list of the first banner with that keyword that isn't hidden for now ("don't show for N days"), -1 if none. */
	public static int getKeywordBannerIdx(Activity act, String keyword) {
		List<AppBanner> banners = PPCore.getInstance().getPromotionBannerList();
		for (int i = 0; banners != null && i < banners.size(); i++) {
			if (keyword.equals(banners.get(i).getKeyword()) && Utility.canPopupBanner(act, banners.get(i).getAppBannerId())) {
				return i;
			}
		}
		return -1;
	}

	public static void openUrl(Activity act, String url) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Opens the page in the SDK's browser, which keeps its own back/forward history. */
	public static void openUrlUseHistory(Activity act, String url) {
		openUrlWithInternalBrowser(act, url);
	}

	public static void openUrlWithInternalBrowser(Activity act, String url) {
		act.startActivity(new Intent(act, PPInLinkWebViewActivity.class).putExtra("url", url));
	}

	public static void showEula(Activity act, EulaLinkItem item) {
		act.startActivity(new Intent(act, PPEula.class).putExtra(PPEula.EXTRA_EULA_ITEM, item));
	}

	// ---------- dialogs ----------

	public static AlertDialog makeConfirmDiag(Activity act, String msg) {
		return makeConfirmDiag(act, msg, false, null, R.string.pp_confirm);
	}

	/** Not shown: callers show it. twoButtons adds a cancel button. */
	public static AlertDialog makeConfirmDiag(Activity act, String msg, boolean twoButtons, DialogInterface.OnClickListener listener,
			int positiveTextRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(msg).setPositiveButton(positiveTextRes, listener);
		if (twoButtons) {
			builder.setNegativeButton(R.string.pp_cancel, listener);
		}
		return builder.create();
	}

	/** "Yes" is reported as BUTTON2 (negative) and "No" as BUTTON1 (positive), as the callers read it. */
	public static AlertDialog makeYesNoDiag(Activity act, String msg, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(act).setMessage(msg).setNegativeButton(R.string.pp_yes, listener)
				.setPositiveButton(R.string.pp_no, listener).setCancelable(false).create();
	}

	public static void showConfirmDiag(Activity act, String msg) {
		makeConfirmDiag(act, msg).show();
	}

	public static void showConfirmDiag(Activity act, String msg, boolean twoButtons, DialogInterface.OnClickListener listener) {
		makeConfirmDiag(act, msg, twoButtons, listener, R.string.pp_confirm).show();
	}

	public static void showConfirmDiag(Activity act, String msg, boolean twoButtons, DialogInterface.OnClickListener listener, int btnRes,
			boolean cancelable) {
		AlertDialog diag = makeConfirmDiag(act, msg, twoButtons, listener, btnRes);
		diag.setCancelable(cancelable);
		diag.show();
	}

	public static ProgressDialog getLoadingDiag(Activity act, int msgRes) {
		ProgressDialog diag = new ProgressDialog(act);
		diag.setMessage(act.getString(msgRes));
		diag.setIndeterminate(true);
		diag.setCancelable(false);
		return diag;
	}

	public static void dismissDialogSafely(Dialog diag) {
		try {
			if (diag != null) {
				diag.dismiss();
			}
		} catch (Throwable e) {
			PPLog.w("pplus", "dismissDialogSafely", e);
		}
	}

	public static void showAlertDialog(Activity act, int diagId) {
		act.startActivity(new Intent(act, PPAlertDialog.class).putExtra("diagId", diagId));
	}

	public static void showAlertDialog(Activity act, String msg) {
		act.startActivity(new Intent(act, PPAlertDialog.class).putExtra("errorMsg", msg));
	}

	public static void showAlertDialog(Activity act, Throwable e) {
		String detail = e instanceof ApiFailException && !(e instanceof TokenExpiredException) ? ((ApiFailException) e).getErrorMessageDetail() : null;
		if (detail != null && detail.length() > 0) {
			showAlertDialog(act, detail);
		} else if (e instanceof TokenExpiredException) {
			showAlertDialog(act, PPAlertDialog.DIAG_TOKEN_EXPIRED_ERROR);
		} else if (e instanceof TimeoutException || e instanceof RequestFailException || e instanceof UnknownHostException
				|| e instanceof IOException) {
			showAlertDialog(act, PPAlertDialog.DIAG_NETWORK_ERROR);
		} else {
			showAlertDialog(act, e instanceof ApiFailException ? PPAlertDialog.DIAG_PROCESS_ERROR : PPAlertDialog.DIAG_DEFAULT_ERROR);
		}
	}

	/** Shows the message; closing it fires onLoginFail with the error. */
	public static void showAlertDialogInvokeLoginFail(Activity act, Throwable e, String msg) {
		act.startActivity(new Intent(act, PPAlertDialog.class).putExtra("errorMsg", msg)
				.putExtra(PPAlertDialog.BUNDLE_LOGIN_ERROR_JSONSTRING, JSONManager.getLoginFailString(e)));
	}

	public static void makeEulaConfirmToast(Context ctx, boolean term, boolean night) {
		String date = DateFormat.getDateInstance().format(new Date());
		String kind = ctx.getString(night ? R.string.pp_eula_push_day_night : R.string.pp_eula_push_day);
		String answer = ctx.getString(term ? R.string.pp_eula_push_allow : R.string.pp_eula_push_refuse);
		Toast.makeText(ctx, ctx.getString(R.string.pp_eula_push_confirm, date, kind, answer), Toast.LENGTH_LONG).show();
	}

	public static void hideKeyboard(Context ctx, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	// ---------- login screens ----------

	public static void goNextHistory(Activity from, Class<?> next, Intent intent) {
		if (intent.getComponent() == null) {
			intent.setClass(from, next);
		}
		loginHistory.add(intent);
		from.startActivity(intent);
	}

	/** The screen going back leaves the history; the one before it is shown again, or the login is cancelled. */
	public static void goBackHistory(Activity act) {
		String current = act.getClass().getName();
		while (!loginHistory.isEmpty() && current.equals(loginHistory.getLast().getComponent().getClassName())) {
			loginHistory.removeLast();
		}
		if (loginHistory.isEmpty()) {
			JSONManager.invokeOnLoginFailByCancel();
		} else {
			act.startActivity(new Intent(loginHistory.getLast()));
		}
	}

	public static void registerActivity(Activity act) {
		registered.add(new WeakReference<Activity>(act));
	}

	/** Closes every SDK screen and goes back to the game: a login in progress is cancelled, the dashboard reports its close. */
	public static void exitToGame(Activity act) {
		act.finish();
		for (WeakReference<Activity> ref : registered) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		registered.clear();
		if (!loginHistory.isEmpty()) {
			loginHistory.clear();
			JSONManager.invokeOnLoginFailByCancel();
		} else if (PPImpl.dashboardAPICalled) {
			PPImpl.dashboardAPICalled = false;
			JSONManager.invokeOnViewClose(0);
		}
	}

	/** After the device check: the known device logs in by itself, a new one gets the welcome screen. */
	public static void loginFlow() {
		Activity act = LoginControllerDataStore.getLoginCallerActivity();
		loginHistory.clear();
		if (PPCore.getInstance().isUsedDevice()) {
			((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(act);
		} else {
			Intent i = new Intent(act, PPWelcome.class);
			i.putExtra("PREV_ACTIVITY", "welcome");
			goNextHistory(act, PPWelcome.class, i);
		}
	}

	/** After a login: identity check when the server asks for one, then the publisher's policy, then onLogin. */
	public static void loginMemberAuthFlow() {
		Activity act = LoginControllerDataStore.getLoginCallerActivity();
		String login = PPCore.getInstance().getJsonLoginResult();
		boolean certRequired = login != null && login.replace(" ", "").contains("\"req_yn\":\"Y\"");
		if (certRequired || PPCore.getInstance().isRequireAdultAuth()) {
			Intent i = new Intent(act, PPMemberApprove.class).putExtra("state", "cert");
			if (certRequired) {
				i.putExtra("isMust", true);
			}
			act.startActivity(i);
		} else if (!Utility.isAgreeAllEula()) {
			act.startActivity(new Intent(act, PPPublisherPolicy.class));
		} else {
			loginHistory.clear();
			PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
			impl.callDelegateLoginSuccess();
			impl.welcomeToast();
		}
	}

	// ---------- version, user, orientation ----------

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static void displaySDKVersion(boolean display) {
		displaySDKVersion = display;
		if (display) {
			Toast.makeText(PPCore.getInstance().getCtx(), "PP SDK " + SDK_VERSION, Toast.LENGTH_SHORT).show();
		}
	}

	public static String getUserName(Context ctx) {
		Member member = PPCore.getInstance().getLoginMember();
		String name = member == null ? "" : member.getNickname();
		return displaySDKVersion ? name + " (" + SDK_VERSION + ")" : name;
	}

	private static int toRequestedOrientation(int configOrientation) {
		return configOrientation == PPConfig.ScreenOrientation.PORTRAIT.configOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: configOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE.configOrientation ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	public static void doRotateScreen(Activity act, int configOrientation) {
		act.setRequestedOrientation(toRequestedOrientation(configOrientation));
	}

	public static void doRotateScreenIncludingSensorLandscape(Activity act) {
		PPConfig.ScreenOrientation o = PPCore.getInstance().getConfig().optionalConfig.screenOrientation;
		doRotateScreen(act, o == PPConfig.ScreenOrientation.PORTRAIT ? o.configOrientation
				: PPConfig.ScreenOrientation.SENSOR_LANDSCAPE.configOrientation);
	}

	/** Applies the configured orientation to the SDK screens that are open. */
	public static void resetScreenOrientation() {
		if (PPCore.getInstance() == null || PPCore.getInstance().getConfig() == null) {
			return;
		}
		int o = PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation;
		for (WeakReference<Activity> ref : registered) {
			if (ref.get() != null) {
				doRotateScreen(ref.get(), o);
			}
		}
	}

	/** A Facebook login leaves its session cookies in the WebViews: clear them when another member logs in. */
	public static void clearFacebookCookie(Context ctx, Member member) {
		if (member == null || !SnsService.facebook.name().equals(member.getRegPath())) {
			CookieManager.getInstance().removeAllCookies(null);
		}
	}

	// ---------- profile image ----------

	public static boolean isImageGetRequest(int requestCode) {
		return requestCode == REQUEST_IMAGE_LIBRARY || requestCode == REQUEST_CAMERA;
	}

	public static void openImageLibrary(Activity act) {
		act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"),
				REQUEST_IMAGE_LIBRARY);
	}

	public static void openCamera(Activity act) throws IOException {
		cameraFile = File.createTempFile("pp_profile", ".jpg", act.getExternalCacheDir());
		act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CAMERA);
	}

	public static ImageLibraryItem onReturnImageGet(Activity act, Intent data, int requestCode) {
		try {
			if (requestCode == REQUEST_CAMERA && cameraFile != null) {
				return new ImageLibraryItem(BitmapFactory.decodeFile(cameraFile.getPath()), cameraFile.getPath(), 0);
			}
			if (requestCode == REQUEST_IMAGE_LIBRARY && data != null && data.getData() != null) {
				InputStream in = act.getContentResolver().openInputStream(data.getData());
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					return bitmap == null ? null : new ImageLibraryItem(bitmap, data.getData().toString(), 0);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			PPLog.e("onReturnImageGet", e);
		}
		return null;
	}

	/** Sets the picked picture, scaled to the profile size, as the member's profile image (a data URL). */
	public static void uploadImage(ImageLibraryItem item, Activity act, final ApiCallback<Boolean> callback) {
		int size = act.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(item.getBitmap(), size, size, true).compress(Bitmap.CompressFormat.PNG, 100, png);
		final String url = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		PPCore.getInstance().setProfileImageUrl(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				PPCore.getInstance().getLoginMember().setProfileImgUrl(url);
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		}, url);
	}

	// ---------- notifications and packages ----------

	public static void cancelNotification(Context ctx, String notiId) {
		try {
			((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(notiId));
		} catch (NumberFormatException e) {
			PPLog.w("pplus", "no notification " + notiId);
		}
	}

	public static boolean checkManifestPermission(Context ctx, String permission) {
		return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isPackageExists(Context ctx, String packageName) {
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
