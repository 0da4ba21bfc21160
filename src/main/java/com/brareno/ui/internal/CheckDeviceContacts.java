/*
 * Asks the server whether friend mapping by contacts is on and, when it is and the core still
 * requires confirmation, shows a yes/no dialog whose answer is sent to the core before the result
 * reaches JSONManager. When nothing was done, the outcome is reported as "false" through
 * JSONManager.invokeOnCheckDeviceContacts, with a separate flag marking a user cancel. A failed
 * registration call is reported through the fail variant instead.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceContacts {
	public static void run(final Activity act) {
		PPImpl.getInstanceIfValid().request("/contact/use_friend_mapping/status", null, "GET", true,
				null, new PPCallback() {
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							// getBoolean throws JSONException if "value" is missing or not a
							// boolean, and the catch below reports that as "false".
							final boolean ret = obj.getBoolean("value");
							if (ret) {
								// call contact info upload logic
								if (PPCore.getInstance().isContactRequirePhoneAuthConfirm()) {
									final Dialog YesNoAlert = UIHelper.makeYesNoDiag(act,
											act.getString(R.string.pp_setting_friends_alert_find_friend_by_contact),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														final int which) {
													// BUTTON1 maps to false, BUTTON2 to true, and any
													// other button also to false. The answer is sent
													// with the device udid to setRegisterPhoneContact.
													final boolean result = which == DialogInterface.BUTTON1 ? false
															: which == DialogInterface.BUTTON2 ? true
																	: false;
													final boolean btnResult = result;

													PPCore.getInstance().setRegisterPhoneContact(
															new ApiCallbackAdapter<String>() {
																public void onError(Throwable e) {
																	PPLog.e("setRegisterPhoneContact error: ", e);
																	JSONManager.invokeOnCheckDeviceContactsFail(e);
																}

																public void onSuccess(String result) {
																	PPLog.d("setRegisterPhoneContact onSuccess: "
																			+ result);
																	// Contacts are exported only when the user chose
																	// BUTTON2. Either way the server result is reported
																	// and confirmation is no longer required, so the
																	// dialog is not shown again.
																	if (btnResult) {
																		PPImpl.getInstanceIfValid().exportContacts(
																				null);
																	}

																	JSONManager.invokeOnCheckDeviceContacts(result,
																			false);

																	PPCore.getInstance()
																			.setContactRequirePhoneAuthConfirm(false);
																}
															}, PPCore.getInstance().getUdid(), result);
												}
											});

									// Cancelling reports "false" with the cancel flag set to true,
									// which sets it apart from the other "false" outcomes.
									YesNoAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											JSONManager.invokeOnCheckDeviceContacts("false", true);
										}
									});
									// Touching outside does not dismiss, so the dialog ends only
									// through a button or a cancel.
									YesNoAlert.setCanceledOnTouchOutside(false);
									// If show throws, the error is only logged and no result is
									// reported for this run.
									try {
										YesNoAlert.show();
									} catch (Exception e) {
										PPLog.e("checkDeviceChanged contact status popup error", e);
									}
								} else {
									JSONManager.invokeOnCheckDeviceContacts("false", false);
								}
							} else {
								JSONManager.invokeOnCheckDeviceContacts("false", false);
							}
						} catch (JSONException e) {
							PPLog.e("checkDeviceChanged contact status", e);
							JSONManager.invokeOnCheckDeviceContacts("false", false);
						}
					}

					public void onError(String jsonString) {
						PPLog.d("checkDeviceChanged contact status error: " + jsonString);
						JSONManager.invokeOnCheckDeviceContacts("false", false);
					}
				});
	}
}
