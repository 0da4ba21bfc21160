package com.brareno.core.model.purchase;

/**
 * The server's verification of a T store purchase.
 */
public class VerifyResult {

    private boolean result;
    private String developerPayload;
    private String userPayload;
    private String purchaseToken;

    public boolean isResult() {
        return result;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
