package com.brareno.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.brareno.core.PPConfig.ApiServer;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.RequestProcessor.ApiHost;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.YN;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	@Test
	public void envelopeGivesTheValueOrThrowsByResultCode() throws Exception {
		DeviceUsed used = RequestFactory.GET_DEVICE_USED.handleResponse(
				"{\"result_code\":\"000\",\"value\":{\"used\":\"Y\",\"imei_used\":\"N\",\"allow_anonymous_register\":\"Y\"}}");
		assertEquals(YN.Y, used.getUsed());
		assertEquals(YN.N, used.getImeiUsed());
		assertEquals(YN.Y, used.getAllowAnonymousRegister());

		try {
			RequestFactory.GET_DEVICE_USED.handleResponse("{\"result_code\":\"120\",\"result_msg\":\"API_ERR_AUTH_ACCESS_TOKEN\"}");
			fail();
		} catch (TokenExpiredException e) {
			assertEquals("120", e.resultCode);
		}

		String body = "{\"result_code\":\"116\",\"result_msg\":\"API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE\",\"value\":null,"
				+ "\"error_params\":{\"nickname\":\"cook\"},\"error_message_detail\":\"merge first\"}";
		try {
			RequestFactory.LOGIN.handleResponse(body);
			fail();
		} catch (TokenExpiredException e) {
			fail();
		} catch (ApiFailException e) {
			assertEquals("116", e.resultCode);
			assertEquals("API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE", e.resultMsg);
			assertEquals("cook", e.getErrorParams().get("nickname"));
			assertEquals("merge first", e.getErrorMessageDetail());
			assertEquals(body, e.respBody);
		}
	}

	@Test
	public void pathVariablesComeFromTheParamsAndLeaveThem() {
		RequestProcessor processor = new RequestProcessor(ApiServer.QA);

		Map<String, Object> params = Util.newMap("member_id", 7L, "start", 0);
		Uri get = processor.generateApiUri(ApiHost.QA, RequestFactory.MEMBER_APPS, params);
		assertEquals("HTTPS://qa.api-host.example/members/7/apps?start=0", get.toString());
		assertFalse(params.containsKey("member_id"));

		params = Util.newMap("provider", "kakao", "token", "t");
		Uri post = processor.generateApiUri(ApiHost.QA, RequestFactory.EXTERN_PROVIDER_LOGIN, params);
		assertEquals("/accounts/extern/kakao/1/login", post.getPath());
		assertNull(post.getQuery());
		assertEquals(Util.newMap("token", "t"), params);
	}

	@Test
	public void compositeSendsEachItemAndParsesItByItsType() throws Exception {
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("app_member", RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self", "app_id", 1)));
		req.addReqItem(new CompositeReqItem("sns_member", RequestFactory.GET_SNS_SSO_TOKEN, null));
		Map<String, Object> params = Util.newMap();
		req.makeCompositeReqParam(params);
		assertEquals("GET /members/@self?app_id=1", params.get("app_member"));
		assertEquals("GET /accounts/sns/ssotoken", params.get("sns_member"));

		Map<String, CompositeRespItem> resp = req.handleResponse("{\"result_code\":\"000\",\"value\":{"
				+ "\"app_member\":{\"result_code\":\"000\",\"value\":{\"member_id\":7,\"nickname\":\"cook\",\"profile_img_url\":\"u\"}},"
				+ "\"sns_member\":{\"result_code\":\"000\",\"value\":{\"sso_yn\":\"Y\",\"is_able_to_disconnect\":true}}}}");
		MemberInfo member = (MemberInfo) resp.get("app_member").getResultObject();
		assertEquals(7L, member.getMemberId());
		assertEquals("cook", member.getNickname());
		SnsSsoResult sns = (SnsSsoResult) resp.get("sns_member").getResultObject();
		assertSame(YN.Y, sns.getSsoYn());
		assertEquals(true, sns.getIsAbleToDisconnect());
	}
}
