package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPSignup;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.unity3d.PPFacade;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of UIHelper and Utility that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {
	private Activity game;

	@Before
	public void initialize() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		new PPFacade().initialize(game);
	}

	@Test
	public void setPropertiesNamesBecomeEnums() {
		assertEquals(PPConfig.ApiServer.DEV, Utility.checkEnumProperties("target_server", "DEV"));
		assertEquals(LogLevel.DEBUG, Utility.checkEnumProperties("log_level", "debug"));
		assertEquals(PPConfig.ScreenOrientation.PORTRAIT, Utility.checkEnumProperties("android_screen_orientation", "PORTRAIT"));
		assertEquals(PPConfig.ScreenOrientation.SENSOR_LANDSCAPE, Utility.checkEnumProperties("android_csboard_orientation", 3));
		assertEquals(PPConfig.PG.GOOGLEPLAY, Utility.checkEnumProperties("android_target_market", "GOOGLEPLAY"));
		assertEquals(12345, Utility.checkEnumProperties("develop_env_server_port", 12345));
		assertEquals("NOWHERE", Utility.checkEnumProperties("target_server", "NOWHERE"));
	}

	@Test
	public void loginErrorsMapToMessagesAndOthersToNull() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(com.brareno.ui.R.string.pp_pmang_error_msg_dup_email),
				Utility.getLoginErrorString(app, new ApiFailException(ErrorCode.API_ERR_REQ_DUP_EMAIL)));
		assertEquals(app.getString(com.brareno.ui.R.string.pp_pmang_error_msg_illegal_nickname_min),
				Utility.getLoginErrorString(app, new ApiFailException(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MIN)));
		assertNull(Utility.getLoginErrorString(app, new ApiFailException(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN)));
	}

	@Test
	public void goingBackRestartsThePreviousScreenThenCancelsTheLogin() throws Exception {
		final String[] failure = new String[1];
		UIHelper.exitToGame(Robolectric.buildActivity(Activity.class).get()); // login screens an earlier test of this JVM left
		CallbackManager.getAndRemove(CallbackManager.LOGIN);
		CallbackManager.put(CallbackManager.LOGIN, new PPCallback() {
			public void onSuccess(String json) {
			}

			public void onError(String json) {
				failure[0] = json;
			}
		});
		UIHelper.goNextHistory(game, PPWelcome.class, new Intent(game, PPWelcome.class));
		UIHelper.goNextHistory(game, PPLogin.class, new Intent(game, PPLogin.class));
		UIHelper.goNextHistory(game, PPSignup.class, new Intent(game, PPSignup.class));
		shadowOf(game).clearNextStartedActivities();

		UIHelper.goBackHistory(Robolectric.buildActivity(PPSignup.class).get());
		assertEquals(PPLogin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		UIHelper.goBackHistory(Robolectric.buildActivity(PPLogin.class).get());
		UIHelper.goBackHistory(Robolectric.buildActivity(PPWelcome.class).get());
		assertEquals(500, new JSONObject(failure[0]).getInt("response_code"));
	}

	@Test
	public void consentsAndPushFlagsAreStored() {
		assertTrue(Utility.isPushAllow());
		assertTrue(Utility.isLocalPushAllow());
		Utility.savePushAllow(false);
		assertFalse(Utility.isPushAllow());

		Utility.setAgreePolicyMobilePrivacy(true);
		Utility.setAgreeAdvertise(true, true, 1L);
		assertTrue(Utility.isAgreeAllEula() && Utility.isAdvertiseTerm() && Utility.isAdvertiseNightTerm());
		Utility.setAgreeAdvertise(false, true, 2L);
		assertFalse(Utility.isAdvertiseNightTerm());
		Utility.setAgreeAllPolicy(false);
		assertFalse(Utility.isAgreeAllEula() || Utility.isAdvertiseTerm());
		assertFalse(PPDataCacheManager.getSharedPreferences().getBoolean("pp_push_allow", true)); // the SDK's file, not this test's app's
	}
}
