package com.brareno.ui.activity.login;

import static com.brareno.ui.activity.login.LoginWithScreensTest.member;
import static com.brareno.ui.activity.login.LoginWithScreensTest.perform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.unity3d.UnityHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the screen login rests on: the login screen's alerts and captcha, and a guest's merge into a PMANG id. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void blankAndWrongPasswordAlertsThenCaptchaAfterTheCount() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		perform("api.addMember old@example.com secret12 1", "grantPermissions k0 android.permission.GET_ACCOUNTS", "login k1",
				"tap pp_btn_login", "type pp_login_email old@example.com", "tap pp_btn_login");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pp_login_blank_password), alert());
		perform("dialog positive", "type pp_login_pass wrong", "tap pp_btn_login");
		assertEquals("아이디 또는 비밀번호를 확인해 주세요.", alert());
		for (int tries = 2; tries <= 5; tries++) { // the blank one was not sent: the captcha comes after five wrong ones
			perform("dialog positive", "tap pp_btn_login");
		}
		perform("dialog positive", "tap pp_btn_login");
		assertTrue(UnityHost.top() instanceof PPLoginCaptcha);
		assertNotNull(((ImageView) UnityHost.top().findViewById(R.id.pp_image_captchar)).getDrawable());

		String captcha = (String) UnityHost.perform("api.captcha old@example.com");
		perform("type pp_login_email old@example.com", "type pp_login_pass secret12", "type pp_captcha_string " + captcha,
				"tap pp_btn_login", "link brareno://closeview?link=agree");
		assertEquals("old@example.com", member("k1").getString("email"));
	}

	@Test
	public void guestMergesIntoAPmangIdOfAnotherGame() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		perform("api.addMember old@example.com secret12 2", "grantPermissions k0 android.permission.GET_ACCOUNTS", "loginByGuest k1",
				"logout k2", "login k3", "tap pp_btn_login", "type pp_login_email old@example.com", "type pp_login_pass secret12",
				"tap pp_btn_login");
		assertTrue(UnityHost.top() instanceof PPMemberMergeConfirm);
		assertEquals("Game 2", ((TextView) UnityHost.top().findViewById(R.id.pp_name)).getText().toString());
		perform("tap pp_btn_agree");
		assertEquals("old@example.com", member("k3").getString("email"));
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
