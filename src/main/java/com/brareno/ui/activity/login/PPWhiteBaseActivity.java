/*
 * Provides the shared white-screen frame that login activities fill in. onCreate sets the default
 * layout id and then calls the subclass init, which may switch to the web layout. Only after that
 * does it set the content view and inflate the subclass content, bottom and footer ids into their
 * slots, each with the global font applied. A loading dialog is tied to one AsyncTask, and
 * cancelling the dialog cancels that task. Errors go either to PPError or back to the game, and
 * result code 1123899 is passed up the activity chain.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPWhiteBaseActivity extends PPBaseActivity {

	protected LinearLayout baseLayout;
	protected PPWhiteTitle titleView;
	protected LinearLayout contentLayout;
	protected LinearLayout bottomLayout;
	protected LinearLayout footerLayout;
	/**
	 * Holds the default screen layout unless setWebViewLayout replaces it during init.
	 */
	protected int layoutId;
	/**
	 * Set by showLoading, cleared when the loading dialog is cancelled, and read by isLoading.
	 */
	AsyncTask<?, Integer, ?> loadingTask;
	// 웹뷰를 사용하는 페이지에서는 이 값을 true로 설정해서 footerLayout, bottomLayout를 끄도록한다.
	boolean isWebView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		if (ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}

		// The default has to be assigned before init, so that setWebViewLayout called inside init
		// can override it.
		layoutId = R.layout.pp_white_base_screen;

		// A failing init opens the error path, but onCreate still goes on to set the content view.
		try {
			init();
		} catch (Throwable e) {
			gotoError(e);
		}

		setContentView(layoutId);

		baseLayout = (LinearLayout) findViewById(R.id.pp_base_layout);

		titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        Utility.setGlobalFont(titleView);

		contentLayout = (LinearLayout) findViewById(R.id.pp_white_content_body);
		// Passing contentLayout as the root attaches the inflated subclass content as its
		// children.
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(), contentLayout);
        Utility.setGlobalFont(contentLayout);

		// Web-view screens skip the bottom and footer, leaving those fields null and adding no
		// touch listener. The padding helpers check isWebView for this reason.
		if (!isWebView) {
			bottomLayout = (LinearLayout) findViewById(R.id.pp_white_content_bottom);
			int resId = getBottomId();
			// An id of zero or below means no section; the font is still applied to the empty
			// slot.
			if (resId > 0) {
				LayoutInflater.from(getApplicationContext()).inflate(resId, bottomLayout);
			}
            Utility.setGlobalFont(bottomLayout);

			footerLayout = (LinearLayout) findViewById(R.id.pp_white_content_footer);
			resId = getFooterId();
			if (resId > 0) {
				LayoutInflater.from(getApplicationContext()).inflate(resId, footerLayout);
			}
            Utility.setGlobalFont(footerLayout);


			// Touching the background hides the keyboard. Returning false leaves the touch
			// unconsumed, so normal handling continues.
			baseLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UIHelper.hideKeyboard(getApplicationContext(), baseLayout.getWindowToken());
					return false;
				}
			});

		}
	}

	protected void exit(Activity act) {
		UIHelper.exitToGame(act);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass this result code up to the caller and close
		if (resultCode == 1123899) {
			// Each activity that gets this code sets it again and finishes, so the whole chain of
			// screens unwinds back to the first caller.
			setResult(1123899);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected abstract int getContentId();

	protected abstract int getBottomId();

	protected abstract int getFooterId();

	protected abstract void init();

	/**
	 * Calls with a String argument resolve here rather than to Activity.setTitle(CharSequence). It
	 * needs onCreate to have run first, or titleView is still null.
	 */
	protected void setTitle(String titleStr) {
		titleView.setText(titleStr);
	}

	/**
	 * Valid only after onCreate, when the layouts exist; the bottom and footer are skipped on
	 * web-view screens.
	 */
	protected void setNoPadding() {
		contentLayout.setPadding(0, 0, 0, 0);

		if (!isWebView) {
			bottomLayout.setPadding(0, 0, 0, 0);
			footerLayout.setPadding(0, 0, 0, 0);
		}
	}

	protected void setBasePadding(int left, int top, int right, int bottom) {
		contentLayout.setPadding(left, top, right, bottom);

		if (!isWebView) {
			bottomLayout.setPadding(left, top, right, bottom);
			footerLayout.setPadding(left, top, right, bottom);
		}
	}

	protected void hideKeyboard() {
		UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
	}

	/**
	 * FILL_PARENT behaves like MATCH_PARENT, and these params replace any the layout set.
	 */
	protected void setContentLayoutFullParent() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		contentLayout.setLayoutParams(params);
	}

	/**
	 * Takes effect only when called from init, before onCreate calls setContentView.
	 */
	protected void setWebViewLayout() {
		layoutId = R.layout.pp_white_base_web_screen;
		isWebView = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	protected synchronized boolean isLoading() {
		// A task counts as loading until its status reaches FINISHED, so a PENDING task counts
		// too. After a cancel clears the field, this returns false.
		if (loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED) {
			return true;
		}
		return false;
	}

	/**
	 * showDialog builds the dialog through onCreateDialog on first use and reuses it after that.
	 */
	protected void showLoading(AsyncTask<?, Integer, ?> task) {
		loadingTask = task;
		showDialog(DIAG_LOADING);
	}

	public void stopLoading() {
		dismissDialogSafe(DIAG_LOADING);
	}

	protected void dismissDialogSafe(int id) {
		try {
			// dismissDialog throws when the dialog was never shown; the exception is logged and
			// ignored.
			dismissDialog(id);
		} catch (Throwable e) {
			PPLog.e("pplus", "dismissDialog exception:", e);
		}
	}

	protected final int DIAG_LOADING = 914;

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every managed dialog here is the full-screen loading dialog.
		Dialog diag = new Dialog(this, R.style.pp_dialog_full_loading_2);
		diag.setContentView(R.layout.pp_diag_loading);
		diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (loadingTask != null) {
					// Cancelling interrupts the task and clears the field, so isLoading then
					// returns false.
					loadingTask.cancel(true);
					loadingTask = null;
				}
			}
		});
		return diag;
	}

	protected void showErrorDiaglog(Throwable e) {
		PPLog.d("pplus", "showErrorDiaglog");
		UIHelper.showAlertDialog(this, e);
	}

	public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		// An expired token goes straight back to the game. Any other error, including null, opens
		// PPError with the exception class name or the unknown type.
		if (t instanceof TokenExpiredException) {
			UIHelper.exitToGame(PPWhiteBaseActivity.this);
		} else {
			Intent intent = new Intent(PPWhiteBaseActivity.this, PPError.class);
			if (t != null) {
				intent.putExtra("ERROR_TYPE", t.getClass().getName());
			} else {
				intent.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);
			}
			intent.putExtra("view_kind", 0);
			// SINGLE_TOP and REORDER_TO_FRONT bring an existing PPError forward instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 1123888);
		}
	}

}
