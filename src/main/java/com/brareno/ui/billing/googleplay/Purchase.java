package com.brareno.ui.billing.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
	private final String itemType; // IabHelper.ITEM_TYPE_INAPP or ITEM_TYPE_SUBS
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String token;
	private final long purchaseTime;

	Purchase(String itemType, String originalJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = originalJson;
		this.signature = signature;
		JSONObject o = new JSONObject(originalJson);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		token = o.optString("token", o.optString("purchaseToken"));
		purchaseTime = o.optLong("purchaseTime");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + itemType + "):" + originalJson;
	}
}
