package com.brareno.ui;

import com.brareno.core.model.SnsService;

/**
 * PP SDK 이벤트를 게임에 전달하는 delegate.
 * 
 * String 인자는 JSONManager가 만든 {response_code, value} JSON 문자열이다.
 */
public interface PPDelegate {
	void onLogin(String jsonString);

	void onLoginFail(String jsonString);

	void onLogout(String jsonString);

	void onLogoutFail(String jsonString);

	void onRetryPurchase(String jsonString);

	void onProfileChange(String jsonString);

	void onViewClose(String jsonString);

	void onPurchase(String jsonString);

	void onPurchaseFail(String jsonString);

	void onRequest(String jsonString);

	void onRequestFail(String jsonString);

	void onRetryUnfinishedPurchaseStart();

	void onRetryUnfinishedPurchaseEnd();

	void onUnfinishedPurchaseItemCount(long itemCount);

	void onExportContacts(String jsonString);

	void onExportContactsFail(String jsonString);

	void onReceiveNotification(String jsonString);

	void onSendInvitation(String jsonString);

	void onSendInvitationFail(String jsonString);

	void onShareInvitation(String jsonString);

	void onShareInvitationFail(String jsonString);

	void onProfile(String jsonString);

	void onProfileFail(String jsonString);

	void onProfileAll(String jsonString);

	void onProfileAllFail(String jsonString);

	void onCheckDeviceContacts(String jsonString);

	void onCheckDeviceContactsFail(String jsonString);

	void onMemberApproved(String jsonString);

	void onMemberApprovedFail(String jsonString);

	/** SNS 연결 상태가 바뀌었을 때 PPCore가 부른다. */
	void onSnsConnectStatusChanged(SnsService sns, boolean status);
}
