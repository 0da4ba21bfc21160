package com.brareno.core.internal.request;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Several API requests of one method sent in one POST to /composite: each item is the form param
 * "key" = "METHOD /path?query" (path variables filled from the item's params, the rest as query). The answer's value
 * is an object holding, under each key, the item's own envelope; each is parsed with the item's request type.
 */
public class CompositeUrlRequest extends BasicJsonUrlRequest<Map<String, CompositeRespItem>> {

	private static final Type RESULT_TYPE = new TypeToken<JsonResult<Map<String, JsonElement>>>() {
	}.getType();

	private final List<CompositeReqItem> items = new ArrayList<CompositeReqItem>();

	/** @param method the method of the items */
	public CompositeUrlRequest(HttpMethod method) {
		super(RequestScheme.HTTPS, method, "/composite", RESULT_TYPE, ApiAuthType.TOKEN_AUTH);
	}

	public void addReqItem(CompositeReqItem item) {
		items.add(item);
	}

	public void makeCompositeReqParam(Map<String, ? super Object> params) {
		for (CompositeReqItem item : items) {
			Map<String, Object> itemParams = item.params == null ? Util.<String, Object>newMap() : Util.copyMap(item.params);
			String path = RequestHelper.setPathVariables(item.req.getRawUrl(), itemParams, true);
			String query = RequestHelper.appendUrlParam(itemParams);
			params.put(item.key, getMethod() + " " + path + (query.length() > 0 ? "?" + query : ""));
		}
	}

	@Override
	public Map<String, CompositeRespItem> handleResponse(String body) throws Exception {
		JsonResult<Map<String, JsonElement>> result = BasicJsonUrlRequest.parseResult(body, RESULT_TYPE);
		Map<String, CompositeRespItem> resp = Util.newMap();
		for (CompositeReqItem item : items) {
			JsonResult<?> itemResult = Util.getGson().fromJson(result.getValue().get(item.key), item.req.jsonResultType);
			resp.put(item.key, new CompositeRespItem(itemResult == null ? null : itemResult.getValue()));
		}
		return resp;
	}

	@Override
	public String toString() {
		return getRawUrl() + " " + items;
	}
}
