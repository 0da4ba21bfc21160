package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Callback of the auto login.
 */
public interface AutologinCallback {
	void onLoginSuccess(Member member);

	void onFail(Throwable e);

	/** The member logged in but has to pass the adult authentication first. */
	void onAdultAuthRequired(Member member);
}
