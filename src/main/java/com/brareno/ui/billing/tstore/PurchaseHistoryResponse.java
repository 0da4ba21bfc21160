/*
 * Adds a result carrying a product list to the common response fields, and getResult returns it as
 * the base Result.
 */
package com.brareno.ui.billing.tstore;

import java.util.List;

public class PurchaseHistoryResponse extends CommandResponse {
	public PurchaseHistoryResult result;

	@Override
	public Result getResult() {
		return result;
	}

	public static class PurchaseHistoryResult extends Result {
		public List<Product> product;
	}
}
