/*
 * Adds a white-label mode, taken from the "WHITELABEL" extra. In this mode exit finishes with
 * result 1123899 instead of leaving to the game, and back on a top screen exits the same way.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {

	boolean isWhiteLabel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after the base onCreate has already called init, so init still sees false.
		if (getIntent().getExtras() != null) {
			isWhiteLabel = getIntent().getExtras().getBoolean("WHITELABEL", false);
		}
	}

	@Override
	protected void exit(Activity act) {
		if(isWhiteLabel) {
			setResult(1123899);
			finish();
		} else {
			super.exit(act);
		}
	}

	public boolean isWhiteLabel() {
		return isWhiteLabel;
	}

	public void setWhiteLabel(boolean isWhiteLabel) {
		this.isWhiteLabel = isWhiteLabel;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isWhiteLabel)
			return super.onCreateOptionsMenu(menu);
		else
			return true;

	}

	@Override
	public void onBackPressed() {
		// Only screens that report being top of the stack exit on back; the others just go back
		// one screen.
		if (isWhiteLabel && isTopOfWhiteLabeling()) {
			exit(this);
		} else {
			super.onBackPressed();
		}
	}

	abstract boolean isTopOfWhiteLabeling();
}
