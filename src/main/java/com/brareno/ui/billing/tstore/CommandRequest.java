/*
 * Builds a request made of a method name and a Parameter that holds an app id, an optional action
 * and a list of product ids. Both objects are created only through the static factories. The
 * parameter constructors copy the given ids into the list, and a null array leaves it empty.
 */
package com.brareno.ui.billing.tstore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public final String method;
	public final Parameter param;

	public static class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id = new ArrayList<String>();

		private Parameter(String appid, String action, String... pids) {
			this.appid = appid;
			this.action = action;
			if (pids != null) {
				for (String arg : pids) {
					product_id.add(arg);
				}
			}
		}

		private Parameter(String appid, String... pids) {
			this.appid = appid;
			this.action = null;
			if (pids != null) {
				for (String arg : pids) {
					product_id.add(arg);
				}
			}
		}

		public static Parameter makeParam(String appid, String... pids) {
			return new Parameter(appid, pids);
		}

		/**
		 * Overload choice decides the action. For example, makeParam("a", "b", "c") matches only
		 * the varargs form, giving action null and ids [b, c]. An action is set only when the ids
		 * are passed as an explicit String[].
		 */
		public static Parameter makeParam(String appid, String action, String[] pids) {
			return new Parameter(appid, action, pids);
		}
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}
}
