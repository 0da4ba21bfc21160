package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;

/**
 * The platform SDK's entry interface: what PPFacade and the SDK screens call on the instance
 * that {@link PPImpl#initialize} creates.
 */
public interface PP {
    boolean openDashboard(Activity act, int tabId);
    boolean purchase(Activity act, String storeInAppId);
    boolean purchase(Activity act, String storeInAppId, boolean isFirstPay);
    boolean purchase(Activity act, String storeInAppId, String userPayload);
    boolean purchase(Activity act, String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate);
    void finishPurchase(String purchaseId);
    void retryUnfinishedPurchase(PPCallback callback);
    boolean openPromotionBanner(Activity act, String selectionByKeyword);
    boolean openPromotionBanner(Activity act, String selectionByKeyword, String payload);
    boolean openCustomerCenter(Activity act);
    void resetDevice();
    long exportContacts(PPCallback callback);
    void request(String path, String jsonParam, String method, boolean requireAccessToken, String extraInfo, PPCallback callback);
    Bitmap getContactsProfileImage(String profileImageId);
    void login(Activity activity, PPCallback callback);
    void checkPublisherPolicy(Activity activity, PPCallback callback);
    void setPublisherPolicy(boolean agree);
    void loginByExternProvider(String provider, String providerUserSrl, String providerAccessToken, String ci, String ciIssueDate, PPCallback callback);
    void logoutByExternProvider(String provider, PPCallback callback);
    void unregisterMemberByExternProvider(String provider, PPCallback callback);
    void revokeMemberByExternProvider(String provider, PPCallback callback);
    void setMainDelegate(PPDelegate delegate);
    void setProperties(String jsonString);
    String getGcmRegistrationId();
    void sendInvitation(Activity activity, String PhoneNumber, String snsUserSrl, String rewardId, boolean isReview, PPCallback callback);
    void shareInvitation(Activity activity, boolean isReview, PPCallback callback);
    boolean checkSMSEnable(Activity activity);
    int checkNetworkStatus();
    void registerAlarm(int alarmId, long intervalTime, String jsonMessage);
    void cancelAlarm(int alarmId);
    void vibratePattern(long[] pattern, int repeatParam);
    void vibrate(long vTime);
    void vibrateCancel();
    void setPushAllow(boolean allow);
    boolean isPushAllow();
    void setLocalPushAllow(boolean allow);
    boolean isLocalPushAllow();
    void openProfile(Context ctx, String profileType, PPCallback callback);
    void getProfile(String profileType, PPCallback callback);
    void getProfileAll(PPCallback callback);
    void openFriendBlock(Context context);
    void openTermsAndPolicy(Activity activity);
    void openMergeToPmangID(Activity activity);
    void checkDeviceContacts(Activity act);
    void openMemberApprove(Activity act);
    void logout(PPCallback callback);
    String getInfoFromDevice(String itemKey);
    String getTimeZoneOffset();
    void unregisterAnonymousUser(PPCallback callback);
    void finishPurchase(String transactionId, String payId);
    void setExternReferrer(Activity activity);
    void setAdvertisePolicy(boolean adTermsAgree, boolean adNightAgree);
    void setAdvertisePolicyLocal(boolean adTermsAgree, boolean adNightAgree);
    boolean isAdvertiseTerm();
    boolean isAdvertiseNightTerm();
    void autologinWithSNS(Activity activity, PPCallback callback);
    void autologinWithSNS_share(Activity activity, PPCallback callback);
    void loginByGuest_share(Activity activity, PPCallback callback);
    void loginByGuest_share_tq(Activity activity, PPCallback callback);
    void loginByGuest(Activity activity, PPCallback callback);
    void loginByMemberChoice(Activity activity, Long targetMemberId, PPCallback callback);
    void loginBySNS(Activity activity, String provider, PPCallback callback);
    void loginBySNS_share(Activity activity, String provider, PPCallback callback);
    void loginBySNS(Activity activity, String provider, String accessToken, PPCallback callback);
    void loginByAccessToken(String accessToken, PPCallback callback);
    void logoutWithSNS(Activity activity, PPCallback callback);
    void logoutWithGooglePlay(Activity activity, PPCallback callback);
    void unregisterBySNS(PPCallback callback);
    void revokeBySNS(PPCallback callback);
    boolean isAvailableGuestLogin();
    void SetGamePlayPopup(boolean popupOff);
    void checkOldMember(String memberid, String memberpw, PPCallback callback);
    void loginByGamePlayIdGuest_DMQ(Activity activity, PPCallback callback);
    void loginByGamePlayIdGuest(Activity activity, PPCallback callback);
    void loginByGamePlayId_DMQ(Activity activity, PPCallback callback);
    void loginByGamePlayId(Activity activity, PPCallback callback);
    void loginPostProcessWithGlobal();
    void logTrackingEvent(String category, String action);
}
