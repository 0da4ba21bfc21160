package com.brareno.unity3d;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the start's Android for an Activity, registered in robolectric.properties. Its managed dialogs (showDialog,
 * dismissDialog, removeDialog) run Android's own code, which creates a dialog, then prepares it and shows it;
 * Robolectric's stand-in prepares it before creating it. A back press finishes the screen through its own finish(),
 * as Android does for a screen above the game's; Robolectric's stand-in marks it finished, past the screen's code.
 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Android.class, real).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(Android.class, real).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(Android.class, real).removeDialog(id);
	}

	@Implementation
	@Override
	protected void onBackPressed() {
		real.finish();
	}

	@ForType(Activity.class)
	interface Android {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
