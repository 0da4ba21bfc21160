/*
 * Holds the header fields common to every command response. Each subclass stores its own result
 * field and returns it through getResult. Status, Product and Result are plain value holders.
 */
package com.brareno.ui.billing.tstore;

public abstract class CommandResponse {
	public String identifier;
	public String method;
	public String api_version;

	/**
	 * Subclasses return their own result field here, typed as the base Result.
	 */
	public abstract Result getResult();

	public static class Status {
		public String code;
		public String message;
	}

	public static class Product {
		public String id;

		public String name;

		public double price;
		public String startDate;
		public String endDate;
		public String kind;
		public int validity;
		public String type;
		public Status status;
	}

	public static class Result {
		public String code;
		public String message;
		public int count;
	}

}
