/*
 * Acts as a gatekeeper before an in-app purchase screen opens. It reads the product id, the
 * first-pay flag, the payload and the optional ci values from the launching Intent. It then asks
 * PPCore whether payment is allowed, either through getPayLimit or getPayLimitCi. Each failure
 * outcome reports to JSONManager with a MarketFailException and then finishes. The pass outcome
 * records the product type and calls showPurchaseView. On the plain path, a certification
 * requirement opens PPMemberApprove for a result, and onActivityResult repeats the limit check
 * once before the same decision tree runs again.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

/**
 * Every path ends in finish(), so this activity never stays on screen once it has forwarded to a
 * store input activity or reported a failure.
 */
public class PPPurchaseActivity extends PPBaseActivity {

    /**
     * Request code passed to startActivityForResult for PPMemberApprove. onActivityResult only
     * acts when it receives this value back.
     */
    public static final int REQUIRE_MEMBER_CONFIRM = 1;
    /**
     * Cache flag that is cleared in onCreate and set in showPurchaseView, so it is true only once
     * a limit check has passed during this launch.
     */
    private static final String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";
    /**
     * Held as a field so that onActivityResult, which has no access to the onCreate locals, can
     * report failures and forward this id.
     */
    private String          storeInAppId      = "";
    private boolean         isFirstPay;
    /**
     * Filled from PayLimitResult.getProductType() on the pass branch, before showPurchaseView
     * copies it into the PRODUCT_TYPE extra.
     */
    private String          productType       = "";
    private String          userPayload       = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the instance check fails, the activity closes without sending any purchase-fail
        // callback.
        if(!Utility.checkValidInstance(true)){
            finish();
            return;
        }

        PPLog.d("pplus_iap", "PPPurchaseActivity!!");

        // A missing INAPP_ID or USER_PAYLOAD extra leaves these fields null, which replaces their
        // empty-string defaults. A missing FIRST_PAY_YN defaults to false.
        storeInAppId = getIntent().getStringExtra("INAPP_ID");
        isFirstPay = getIntent().getBooleanExtra("FIRST_PAY_YN", false);
        userPayload = getIntent().getStringExtra("USER_PAYLOAD");
        final String ci = getIntent().getStringExtra("ci");
        final String ciIssueDate = getIntent().getStringExtra("ci_issue_date");

        PPLog.d("pplus_iap", "storeInAppID : " + storeInAppId);
        // Resetting the flag here keeps a true value from an earlier purchase from carrying over
        // into this one.
        PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, false);
        // The plain path is used only when both values are empty. For example, ci "abc" with an
        // empty issue date still goes to onPaylimitCi.
        if (TextUtils.isEmpty(ci) && TextUtils.isEmpty(ciIssueDate)) {
            onPaylimit(storeInAppId, isFirstPay);
        } else {
            onPaylimitCi(storeInAppId, isFirstPay, ci, ciIssueDate);
        }

        PPLog.d("pplus_iap", "isRequireAdultAuth : " + PPCore.getInstance().isRequireAdultAuth());
    }

    /**
     * The parameters shadow the fields of the same name and hold the same values, because onCreate
     * passes the fields in.
     */
    private void onPaylimit(final String storeInAppId, final boolean isFirstPay) {
        PPCore.getInstance().getPayLimit(new ApiCallbackAdapter<PayLimitResult>() {
            @Override
            public void onSuccess(PayLimitResult result) {
                PPLog.d("pplus_iap", " Recv Result : " + result.toString());
                // When certification is required, this path opens the approval screen and decides
                // later in onActivityResult. The ci path fails right away instead.
                if (result.isRequireCert() == YN.Y) {
                    PPLog.d("pplus_iap", "Require member approve...");
                    Activity act = PPPurchaseActivity.this;
                    Intent i = new Intent(PPPurchaseActivity.this, PPMemberApprove.class);
                    i.putExtra("state", "pay");
                    i.putExtra("certUrl", result.getCertUrl());
                    act.startActivityForResult(i, PPPurchaseActivity.REQUIRE_MEMBER_CONFIRM);
                } else {
                    PPLog.d("pplus_iap", "don't need member approve!!! ");

                    if(result.isPossiblePay() == YN.Y) {
                        // The server's first-pay answer matters only when the caller requested a
                        // first pay. With isFirstPay false, a result of N still passes.
                        if (isFirstPay && result.isFirstPay() == YN.N) {
                            PPLog.d("pplus_iap", "no first pay, fail to purchase! storeId:" + storeInAppId);

                            // The timestamp is taken when the failure is reported, not at any
                            // server time.
                            long purchasedTime = System.currentTimeMillis();
                            JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_NOT_FIRST));
                            finish();
                        } else {
                            productType = result.getProductType();
                            showPurchaseView();
                        }
                    } else {
                        PPLog.i("pplus_iap", "Purchase limit exceed!!!");

                        long purchasedTime = System.currentTimeMillis();
                        // The limit-exceeded callback also forwards the server's limit and
                        // remaining amounts, so the caller can show how much is left.
                        JSONManager.invokeOnPurchaseFailPayLimit(storeInAppId, purchasedTime, result.getPayLimitAmount(), result.getRemainingAmount(), new MarketFailException(ErrorCode.API_ERR_PAY_LIMIT_EXCEED));

                        finish();
                    }

                }
            }

            // Any request error, whatever its cause, is reported as a server internal error.
            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_iap", "PayLimitRequest onError... :" + e);

                long purchasedTime = System.currentTimeMillis();
                JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));
                finish();
            }
        }, storeInAppId, isFirstPay);
    }

    /**
     * This has the same decision tree as onPaylimit, except for how a required certification is
     * handled.
     */
    private void onPaylimitCi(final String storeInAppId, final boolean isFirstPay, final String ci, final String ciIssueDate) {
        PPCore.getInstance().getPayLimitCi(new ApiCallbackAdapter<PayLimitResult>() {
            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_iap", "PayLimitRequest onError... :" + e);

                long purchasedTime = System.currentTimeMillis();
                JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));
                finish();
            }

            @Override
            public void onSuccess(PayLimitResult result) {
                PPLog.d("pplus_iap", " Recv Result : " + result.toString());
                // When ci data was already supplied, a certification demand ends the purchase with
                // API_ERR_NEED_PERSON_CERT rather than launching PPMemberApprove.
                if (result.isRequireCert() == YN.Y) {
                    PPLog.d("pplus_iap", "Require member approve...");

                    long purchasedTime = System.currentTimeMillis();
                    JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_NEED_PERSON_CERT));
                    finish();
                } else {
                    PPLog.d("pplus_iap", "don't need member approve!!! ");

                    if (result.isPossiblePay() == YN.Y) {
                        if (isFirstPay && result.isFirstPay() == YN.N) {
                            PPLog.d("pplus_iap", "no first pay, fail to purchase! storeId:" + storeInAppId);

                            long purchasedTime = System.currentTimeMillis();
                            JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_NOT_FIRST));
                            finish();
                        } else {
                            productType = result.getProductType();
                            showPurchaseView();
                        }
                    } else {
                        PPLog.i("pplus_iap", "Purchase limit exceed!!!");

                        long purchasedTime = System.currentTimeMillis();
                        JSONManager.invokeOnPurchaseFailPayLimit(storeInAppId, purchasedTime, result.getPayLimitAmount(), result.getRemainingAmount(), new MarketFailException(ErrorCode.API_ERR_PAY_LIMIT_EXCEED));

                        finish();
                    }
                }
            }
        }, storeInAppId, isFirstPay, ci, ciIssueDate);
    }

    /**
     * Request codes other than REQUIRE_MEMBER_CONFIRM fall through the switch and are ignored,
     * which leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PPLog.d("pplus_iap", "activity result... requestCode:" + requestCode + ". resultCode:" + resultCode);

        switch (requestCode) {
            case REQUIRE_MEMBER_CONFIRM:
                // Only this exact result code counts as cancellation. Any other result code,
                // including RESULT_CANCELED, goes on to the second limit check.
                if (resultCode == 1123899) {
                    PPLog.d("pplus_iap", "Purchae User Cancel...");
                    // The cancel report passes 0 as the time, unlike the other failures, which
                    // pass System.currentTimeMillis().
                    JSONManager.invokeOnPurchaseFail(storeInAppId, 0, new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL));
                    finish();
                } else {
                    // member approve 로 되었으니, 결제 한도 check를 한번더해야 한다.
                    PPLog.d("pplus_iap", "Purchae Next Working...");
                    // This repeats the check through the non-ci getPayLimit, using the fields
                    // saved in onCreate.
                    PPCore.getInstance().getPayLimit(new ApiCallbackAdapter<PayLimitResult>() {
                        @Override
                        public void onSuccess(PayLimitResult result) {
                            PPLog.d("pplus_iap", " Recv Result2 : " + result.toString());
                            // Certification is demanded only once. A second require-cert after
                            // approval is treated as a server internal error, which prevents an
                            // endless approve loop.
                            if (result.isRequireCert() == YN.Y) {
                                PPLog.e("pplus_iap", " member approve success... but, require_cert=Y again!!!...");

                                long purchasedTime = System.currentTimeMillis();
                                JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));
                                finish();
                            } else {
                                PPLog.d("pplus_iap", "don't need member approve!!! ");

                                if(result.isPossiblePay() == YN.Y) {
                                    if (isFirstPay && result.isFirstPay() == YN.N) {
                                        PPLog.d("pplus_iap", "no first pay, fail to purchase! storeId:" + storeInAppId);

                                        long purchasedTime = System.currentTimeMillis();
                                        JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_NOT_FIRST));
                                        finish();
                                    } else {
                                        productType = result.getProductType();
                                        showPurchaseView();
                                    }
                                } else {
                                    PPLog.i("pplus_iap", "Purchase limit exceed!!!");

                                    long purchasedTime = System.currentTimeMillis();
                                    JSONManager.invokeOnPurchaseFailPayLimit(storeInAppId, purchasedTime, result.getPayLimitAmount(), result.getRemainingAmount(), new MarketFailException(ErrorCode.API_ERR_PAY_LIMIT_EXCEED));

                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            PPLog.d("pplus_iap", "PayLimitRequest2 onError... :" + e);

                            long purchasedTime = System.currentTimeMillis();
                            JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));
                            finish();
                        }
                    }, storeInAppId, isFirstPay);
                }
                break;

        }
    }


    /**
     * Sets the cache flag, resolves the store-specific input activity by class name, forwards the
     * purchase extras to it, and then finishes this activity.
     */
    private void showPurchaseView(){
        Class<?> myClass = null;
        try {
            // The flag is set before the class lookup, so it stays true even if the lookup below
            // fails.
            PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, true);

            // Each store's input activity is looked up by name through reflection. This lets a
            // build include only that store's payment jar without a compile-time dependency on the
            // others.
            switch(PPCore.getInstance().getConfig().optionalConfig.pg){
                case TSTORE:
                    myClass =  Class.forName("com.brareno.ui.activity.PPPurchaseTstoreInputActivity");
                    break;
                case OLLEHMARKET:
                    myClass =  Class.forName("com.brareno.ui.activity.PPPurchaseOllehInputActivity");
                    break;
                case OZMARKET:
                    myClass =  Class.forName("com.brareno.ui.activity.PPPurchaseOzStoreInputActivity");
                    break;
                case GOOGLEPLAY:
                    myClass =  Class.forName("com.brareno.ui.activity.PPPurchaseGoogleplayInputActivity");
                    break;
            }
        } catch (ClassNotFoundException e) {
            // This is the fallback label used in the log message if the pg value matches none of
            // the four cases.
            String fileName = "Purchase jar";
            switch(PPCore.getInstance().getConfig().optionalConfig.pg){
                case TSTORE:
                    fileName = "pp_tstorePayment.jar";
                    break;
                case OLLEHMARKET:
                    fileName = "pp_ollehPayment.jar";
                    break;
                case OZMARKET:
                    fileName = "pp_ozPayment.jar";
                    break;
                case GOOGLEPLAY:
                    fileName = "pp_googlePayment.jar";
                    break;
            }
            Log.e("pplus_iap", "Failed to load "+ fileName + " file. Do you include this file to the project classpath?");
            this.setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } catch (IllegalStateException e){
            Log.w("pplus_iap", "onCreate_ISE! in Unity, there is a starnge phenomenon, when memory leak..");
            return;
        }

        // myClass stays null when pg matches none of the four cases. The activity then closes
        // quietly.
        if (myClass == null) {
            finish();
        } else {
            // The three extras use the same keys that onCreate reads. This activity finishes right
            // after starting the next one, so Back does not return here.
            Intent i = new Intent(this, myClass);
            i.putExtra("INAPP_ID", storeInAppId);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("USER_PAYLOAD", userPayload);
            startActivity(i);
            finish();
        }
    }
}
