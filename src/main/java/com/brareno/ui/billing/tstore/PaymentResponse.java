/*
 * Holds a payment reply: identifier, method, API version and a result. The result carries the
 * code, message, transaction id, count, product list and receipt. It does not extend
 * CommandResponse.
 */
package com.brareno.ui.billing.tstore;

import java.util.List;

public class PaymentResponse {
	public String identifier;
	public Result result;
	public String method;
	public String api_version;

	public static class Product {
		public String id;
		public String name;
		public double price;
		public String kind;
	}

	public static class Result {
		public String code;
		public String message;
		public String txid; // 결제 트랜잭션 ID
		public int count;
		public List<Product> product;
		public String receipt; // 영수증 정보
	}
}
