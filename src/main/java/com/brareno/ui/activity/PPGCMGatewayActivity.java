/*
 * Shows a push message that arrives in the launching intent's extras. onCreate copies the message
 * type, texts, URL, extra info and background settings into fields, logs them when debug logging
 * is on, and then picks a route: run the message's action and finish, go to the home screen, or
 * just finish. doAction dispatches on the type. AD opens the URL in a viewer. GAME launches a
 * named package or this app. GIFT, FIGHT and ALARM relaunch this app, and FIGHT and ALARM add
 * execute_type and extra_info extras. setDialogContentView builds a dialog from cached,
 * downloaded, resource or asset images, then turns the screen on with a wake lock that the off
 * timer or callFinish releases. Most exits go through callFinish, which stops the timer and
 * releases the lock before finishing.
 */
package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PPGCMGatewayActivity extends Activity {

	/**
	 * Message kinds that doAction branches on; FIGHT and ALARM also take their background images
	 * from local paths instead of URLs.
	 */
	public enum MSGTYPE {
		AD, GAME, GIFT, FIGHT, ALARM,
	}
	
	private static final String EXECUTE_TYPE_ALARM = "alarm";
	private static final String EXECUTE_TYPE_FIGHT = "fight";

	/**
	 * Held between screenOn and screenOff; null whenever no lock is held, which lets screenOff be
	 * called more than once.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Created lazily by startOffTimer on the thread that first calls it.
	 */
	private Handler mHandler = null;

	private String strTitle = null;
	private String strContent = null;
	private String strUrl = null;
	/**
	 * onCreate replaces these defaults with the intent's values, which are null for missing keys.
	 */
	private String strExtraInfo = "";
	private String bgTopImageUrl = "";
	private String bgBottomImageUrl = "";
	private String bgTopImagePath = "";
	private String bgBottomImagePath = "";
	/**
	 * Zero means "no background colour" to setDialogContentView, and getInt also returns zero when
	 * the key is missing.
	 */
	private int bgColor = 0;
	private MSGTYPE msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ResourceUtil is initialised on demand, only when it has no resources yet.
		if (ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}

		// requestWindowFeature must run before any content view is set, so the window is
		// configured first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_SHOW_WHEN_LOCKED lets this activity appear on top of the lock screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		// Without extras there is nothing to show or act on, so the activity closes at once.
		if (extra == null) { // no message received
			PPLog.e("pplus_gcm", "message is malformed.");
			callFinish();
			return;
		}

		// The type arrives as a Serializable extra; the cast works only when the sender put a
		// MSGTYPE value under this key.
		msgType = (MSGTYPE) extra.get("gcm_type");
		strTitle = intent.getExtras().getString("gcm_title");
		strContent = intent.getExtras().getString("gcm_content");

		// An empty URL is left as null, so later TextUtils.isEmpty checks treat missing and empty
		// URLs alike.
		if (!TextUtils.isEmpty(intent.getExtras().getString("gcm_url"))) {
			strUrl = intent.getExtras().getString("gcm_url");
		}

		strExtraInfo = intent.getExtras().getString("extra_info");
		bgTopImageUrl = intent.getExtras().getString("gcm_bg_top_img_url");
		bgBottomImageUrl = intent.getExtras().getString("gcm_bg_bottom_img_url");
		bgTopImagePath = intent.getExtras().getString("gcm_bg_top_img_path");
		bgBottomImagePath = intent.getExtras().getString("gcm_bg_bottom_img_path");
		bgColor = intent.getExtras().getInt("gcm_bg_color");

		if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
			PPLog.d("pplus_gcm", "msgType: " + msgType.name());
			PPLog.d("pplus_gcm", "strTitle: " + strTitle);
			PPLog.d("pplus_gcm", "strContent: " + strContent);
			if (!TextUtils.isEmpty(strUrl)) {
				PPLog.d("pplus_gcm", "strUrl: " + strUrl);
			}
		}

		// gcm_noti takes priority: the action runs and the activity closes. gcm_gcm without
		// gcm_noti sends the user to the home screen. Any other intent just closes.
		if (intent.getBooleanExtra("gcm_noti", false)) {
			doAction();
			callFinish();
		}

		else if (intent.getBooleanExtra("gcm_gcm", false)) {
			PPLog.e("pplus_gcm", "not reachable... ");
			onBackPressed();
		}

		else {
			callFinish();
		}
		
	}

	/**
	 * Fills the portrait dialog layout: background images, background colour, title, content, app
	 * icon and two buttons. It finishes by waking the screen. Image downloads run on the calling
	 * thread.
	 */
	private void setDialogContentView(final Context context) {
		setContentView(R.layout.pp_gcm_image_dialog);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ImageView bgTop = (ImageView) findViewById(R.id.pp_gcm_bg_top);
		ImageView bgBottom = (ImageView) findViewById(R.id.pp_gcm_bg_bottom);

		Bitmap bgTopImage = null;
		Bitmap bgBottomImage = null;

		if (MSGTYPE.FIGHT == msgType || MSGTYPE.ALARM == msgType) { // image from local resources or assets
			// Both paths must be non-empty; if either is empty, neither image is loaded and the
			// layout's own images stay.
			if (bgTopImagePath.length() > 0 && bgBottomImagePath.length() > 0) {
				loadImage(bgTop, bgTopImagePath);
				loadImage(bgBottom, bgBottomImagePath);
			}
		} else {
			if (!bgTopImageUrl.isEmpty()) {
				try {
					// The disk cache is tried first; only on a miss is the URL downloaded, decoded
					// and added to the cache under the same URL key.
					bgTopImage = PPImageCache.getBitmapFromDiskCache(bgTopImageUrl);
					if (bgTopImage == null) {
						URL url = new URL(bgTopImageUrl);
						bgTopImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						PPImageCache.addBitmapToCache(bgTopImageUrl, bgTopImage);
					}

				} catch (Exception e) {
					bgTopImage = null;
				}
			}

			if (!bgBottomImageUrl.isEmpty()) {
				try {
					bgBottomImage = PPImageCache.getBitmapFromDiskCache(bgBottomImageUrl);
					if (bgBottomImage == null) {
						URL url = new URL(bgBottomImageUrl);
						bgBottomImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						PPImageCache.addBitmapToCache(bgBottomImageUrl, bgBottomImage);
					}

				} catch (Exception e) {
					bgBottomImage = null;
				}
			}

			if (!bgTopImageUrl.isEmpty() && bgTopImage != null) {
				bgTop.setImageBitmap(bgTopImage);
			}
			if (!bgBottomImageUrl.isEmpty() && bgBottomImage != null) {
				bgBottom.setImageBitmap(bgBottomImage);
			}
			// When both URLs are given but either image failed, both views are hidden. For
			// example, if top succeeds and bottom fails, the top bitmap is set above but then made
			// invisible, so only half a background is never shown.
			if (!bgTopImageUrl.isEmpty() && !bgBottomImageUrl.isEmpty() && (bgTopImage == null || bgBottomImage == null)) {
				bgTop.setVisibility(ImageView.INVISIBLE);
				bgBottom.setVisibility(ImageView.INVISIBLE);
			}
		}

		if (bgColor != 0) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.pp_gcm_image_dialog_layout);
			layout.setBackgroundColor(bgColor);
		}

		TextView title = (TextView) findViewById(R.id.pp_gcm_dialog_title);
		title.setText(strTitle);

		TextView content = (TextView) findViewById(R.id.pp_gcm_dialog_content);
		content.setText(strContent);

		ImageView icon = (ImageView) findViewById(R.id.pp_gcm_dialog_icon);
		// getIdentifier looks the drawable up by name in this app's package and returns 0 when no
		// such drawable exists.
		int gameIcon = context.getResources().getIdentifier("gcm_game_icon", "drawable", context.getPackageName());
		if (gameIcon == 0) {
			Log.v("pplus_gcm", "GCM: can't find \"gcm_game_icon\" ");
		}
		icon.setImageResource(gameIcon);

		// Hide the BI image for this game package.
		if (context.getPackageName().contains("london2012")) {
			ImageView biImage = (ImageView) findViewById(R.id.pp_gcm_dialog_bi);
			biImage.setVisibility(View.GONE);
		}

		Button cancel = (Button) findViewById(R.id.pp_gcm_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button confirm = (Button) findViewById(R.id.pp_gcm_dialog_confirm);
		// Only GIFT messages change the confirm label; every other type keeps the layout's default
		// text.
		if (MSGTYPE.GIFT == msgType) {
			confirm.setText(R.string.pp_check_gift);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// The notification id comes from the launching intent and is passed to
				// UIHelper.cancelNotification before the action runs.
				final String notiid = getIntent().getExtras().getString("gcm_noti_id");
				UIHelper.cancelNotification(PPGCMGatewayActivity.this, notiid);

				doAction();
				callFinish();
			}
		});

		wakeUpDevice(context);

	}

	/**
	 * Carries out the message's action by type. A type that matches no branch starts nothing. The
	 * AD branch may finish the activity itself through openUrl.
	 */
	private void doAction() {
		if (msgType == MSGTYPE.AD) {
			if (!TextUtils.isEmpty(strUrl)) {
				openUrl(this, strUrl);
			} else {
                Log.v("pplus", "GCM: URL is null ");
			}
		}

		else if (msgType == MSGTYPE.GAME) {
			PackageManager packageManager = getApplication().getPackageManager();
			// For GAME, strUrl holds a package name. It is launched when UIHelper reports that
			// package as installed; otherwise this app's own launch activity is started.
			if (!TextUtils.isEmpty(strUrl) && UIHelper.isPackageExists(this, strUrl)) {
				startActivity(packageManager.getLaunchIntentForPackage(strUrl));
			} else {
				Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
				// CLEAR_TOP clears any activities above the launch activity if it is already in
				// the task.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}

		else if (msgType == MSGTYPE.GIFT) {
			PackageManager packageManager = getApplication().getPackageManager();
			Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			
			startActivity(i);
		}
		
		else if(msgType == MSGTYPE.FIGHT){
			PackageManager packageManager = getApplication().getPackageManager();
			Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());			
			// execute_type and extra_info tell the launched activity which flow to run. With
			// CLEAR_TOP plus SINGLE_TOP, an existing instance gets the intent through onNewIntent
			// instead of being recreated.
			i.putExtra("execute_type", EXECUTE_TYPE_FIGHT);
			i.putExtra("extra_info", strExtraInfo);
			
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		
			startActivity(i);
		}
		else if(msgType == MSGTYPE.ALARM){
			PackageManager packageManager = getApplication().getPackageManager();
			Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			i.putExtra("execute_type", EXECUTE_TYPE_ALARM);
			i.putExtra("extra_info", strExtraInfo);
			
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}
		
	}

	@SuppressWarnings("deprecation")
	private void wakeUpDevice(Context context) {
		PPLog.v("pplus_gcm", "GCM: Wake Up Device");
		if (UIHelper.checkManifestPermission(context, "android.permission.WAKE_LOCK")) {
			screenOn();
			startOffTimer();
		} else {
			PPLog.v("pplus_gcm", "GCM: check 'WAKE_LOCK' permission on AndroidManifest.xml");
		}

	}

	/**
	 * The timer is stopped and the lock released before finishing, so no wake lock outlives the
	 * activity.
	 */
	private void callFinish() {
		stopOffTimer();
		screenOff();
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent defineIntent = new Intent(Intent.ACTION_MAIN);
		defineIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(defineIntent);
		callFinish();
	}

	/**
	 * Blank or whitespace-only URLs are ignored. NEW_TASK is set on the view intent, and on
	 * success this activity finishes. If no app can handle the URL, the error is logged and the
	 * activity stays open for the caller to close.
	 */
	private void openUrl(Context ctx, String shopUrl) {
		if (shopUrl == null || shopUrl.trim().length() < 1)
			return;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(shopUrl));
			ctx.startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			PPLog.e("pplus_gcm", "Intent.ActionView can't address ... " + shopUrl, e);
		}
	}

	/**
	 * Posts a delayed release of the wake lock so the screen can turn off again even if the user
	 * never answers.
	 */
	private void startOffTimer() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				screenOff();
			}
		}, 10000); // 10초 후 화면 Off
	}

	private void stopOffTimer() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	@SuppressLint("InlinedApi")
	private void screenOn() {
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. The lock
		// has no timeout, so only screenOff releases it.
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MYPOP");
		mWakeLock.acquire();
	}

	private void screenOff() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	
	/**
	 * Path prefixes select the source. "R.drawable." is 11 characters, so "R.drawable.bg_top"
	 * resolves the drawable named "bg_top". "assets/" is 7 characters, so "assets/img/a.png" opens
	 * asset "img/a.png". Other prefixes leave the view unchanged.
	 */
	private void loadImage(ImageView iv, String imagePath) {
		if (imagePath.startsWith("R.drawable.")) {
			String resName = imagePath.substring(11);
			
			int resId = getApplicationContext().getResources().getIdentifier(resName, "drawable", this.getPackageName());
			iv.setImageResource(resId);
		} 
		else if (imagePath.startsWith("assets/")) {
			String imagePathName = imagePath.substring(7);
			
			InputStream is;
			try {
				is = getAssets().open(imagePathName);
				BitmapDrawable bgDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
				iv.setImageDrawable(bgDrawable);
			} catch (IOException e) {
				// On a read failure the stack trace is printed and the view keeps its current
				// image.
				e.printStackTrace();
			}
		}
	}
	

}
