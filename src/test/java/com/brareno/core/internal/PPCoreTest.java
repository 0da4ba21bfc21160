package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.apiserver.PlatformApiServer;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PPCore's jobs against the API server stand-in, as the SDK's screens and PPImpl call them. */
@RunWith(RobolectricTestRunner.class)
public class PPCoreTest {

	private PlatformApiServer server;
	private PPCore core;

	/** Records the answer that the task delivers on the main thread. */
	static class Answer<T> extends ApiCallbackAdapter<T> {
		T value;
		Throwable error;
		boolean done;

		@Override
		public void onSuccess(T result) {
			value = result;
			done = true;
		}

		@Override
		public void onError(Throwable e) {
			error = e;
			done = true;
		}
	}

	interface Call<T> {
		void start(ApiCallback<T> cb);
	}

	private static <T> Answer<T> call(Call<T> call) throws InterruptedException {
		Answer<T> answer = new Answer<T>();
		call.start(answer);
		for (int i = 0; i < 2000 && !answer.done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", answer.done);
		return answer;
	}

	private static PPConfig devConfig(int port) {
		PPConfig.OptionalConfig op = new PPConfig.OptionalConfig();
		op.developEnvServerHost = "127.0.0.1";
		op.developEnvServerPort = port;
		return new PPConfig(1L, "test_app_key", "test_app_secret", PPConfig.ApiServer.DEV, false, op);
	}

	@Before
	public void setUp() throws Exception {
		server = PlatformApiServer.start();
		PPCore.init(RuntimeEnvironment.getApplication(), devConfig(server.getPort()), new Handler(Looper.getMainLooper()), null);
		core = PPCore.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void guestLoginStoresTheSessionWhichTokenCallsUseForProfileSetAndGet() throws Exception {
		Answer<Member> guest = call(cb -> core.loginByGuest(cb, "1.8 test", true, true, false, false));
		assertEquals(YN.Y, guest.value.getAnonymousYn());
		assertTrue(core.isLoggedIn());
		assertTrue(core.getJsonLoginResult().contains("\"access_token\":\"" + core.getAccessToken() + "\""));

		assertTrue(call((ApiCallback<Boolean> cb) -> core.setProfileNickname(cb, "cookking")).value);
		assertTrue(call((ApiCallback<Boolean> cb) -> core.setProfileGender(cb, "F")).value);
		assertEquals("cookking", call((ApiCallback<HashMap<String, String>> cb) -> core.getProfileNickname(cb)).value.get("nickname"));
		assertEquals("F", call((ApiCallback<HashMap<String, String>> cb) -> core.getProfileGender(cb)).value.get("gender"));
		assertEquals("cookking", core.getLoginMember().getNickname());

		Throwable bad = call((ApiCallback<Boolean> cb) -> core.setProfileGender(cb, "X")).error;
		assertEquals("121", ((ApiFailException) bad).resultCode);
	}

	@Test
	public void emailRegisterThenLoginAndAWrongPasswordFailsWithTheServersCode() throws Exception {
		Answer<RegisterResult> reg = call(cb -> core.register(cb, "chef@cook.example", "", "secret1", true, true, true, true));
		long memberId = reg.value.getMember().getMemberId();
		assertNull(reg.value.getApps()); // a new id: no games moved into it
		core.logout();

		Answer<Member> login = call(cb -> assertNotNull(core.login(false, cb, "chef@cook.example", "secret1", "1.8 test")));
		assertEquals(memberId, login.value.getMemberId());
		assertEquals("chef@cook.example", core.getLastLoginIds().get(0));

		Throwable wrong = call((ApiCallback<Member> cb) -> core.login(false, cb, "chef@cook.example", "secret2", "1.8 test")).error;
		assertEquals("110", ((ApiFailException) wrong).resultCode);
	}

	@Test
	public void aCallWithATokenTheServerNoLongerKnowsEndsTheSession() throws Exception {
		call((ApiCallback<Member> cb) -> core.loginByGuest(cb, "1.8 test", true, true, false, false));
		assertTrue(call((ApiCallback<Boolean> cb) -> core.unRegisterUserData(cb)).value);
		assertTrue(core.isLoggedIn());

		Throwable expired = call((ApiCallback<HashMap<String, String>> cb) -> core.getProfileGender(cb)).error;
		assertTrue(expired instanceof TokenExpiredException);
		assertFalse(core.isLoggedIn());
	}

	@Test
	public void aServerThatDoesNotAnswerInTimeGivesTimeoutException() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			core.setConfig(devConfig(silent.getLocalPort()));
			PPCore.setRequestTimeout(200);
			Answer<Object> answer = new Answer<Object>();
			core.inspectionCheck((ApiCallback) answer);
			for (int i = 0; i < 500 && !answer.done; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(5);
			}
			assertTrue(answer.error instanceof TimeoutException);
		} finally {
			PPCore.setRequestTimeout(30000);
		}
	}
}
