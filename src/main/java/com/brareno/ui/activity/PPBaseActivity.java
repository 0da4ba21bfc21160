package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.UIHelper;

/**
 * Base of the SDK's screens: each one turns to the screen orientation that the SDK is configured with.
 */
public abstract class PPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPCore core = PPCore.getInstance();
		if (core != null) {
			UIHelper.doRotateScreen(this, core.getConfig().optionalConfig.screenOrientation.configOrientation);
		}
	}
}
