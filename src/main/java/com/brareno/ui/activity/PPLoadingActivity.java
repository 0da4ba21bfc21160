package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * A screen that loads its data: a loading overlay (pp_loading) while it does, the error screen when it fails,
 * and loading again when the error screen's reload button is pressed.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {
	private static final int REQUEST_ERROR = 1123888; // also PPError's result for "reload"

	public void showLoadingSplash() {
		View loading = findViewById(R.id.pp_loading_layout);
		if (loading == null) {
			loading = getLayoutInflater().inflate(R.layout.pp_loading, null);
			addContentView(loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		loading.setVisibility(View.VISIBLE);
		loading.bringToFront();
	}

	public void stopLoadingSplash() {
		View loading = findViewById(R.id.pp_loading_layout);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		stopLoadingSplash();
		if (t instanceof TokenExpiredException) {
			UIHelper.exitToGame(this);
		} else {
			Intent intent = new Intent(this, PPError.class);
			intent.putExtra("ERROR_TYPE", t != null ? t.getClass().getName() : PPError.ERROR_TYPE_UNKNOWN);
			intent.putExtra("view_kind", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, REQUEST_ERROR);
		}
	}

	/** Loads the screen's data again; screens that load data override it. */
	protected void reloadData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ERROR && resultCode == REQUEST_ERROR) {
			reloadData();
		}
	}
}
