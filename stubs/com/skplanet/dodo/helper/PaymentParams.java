/* Stand-in for T store in-app purchase's payment parameters. */
package com.skplanet.dodo.helper;

public class PaymentParams {

    private final String mAppId;
    private final String mProductId;
    private final String mTid;

    private PaymentParams(Builder builder) {
        mAppId = builder.mAppId;
        mProductId = builder.mProductId;
        mTid = builder.mTid;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTid() {
        return mTid;
    }

    public static class Builder {
        private final String mAppId;
        private final String mProductId;
        private String mTid;

        public Builder(String appId, String productId) {
            mAppId = appId;
            mProductId = productId;
        }

        public Builder addTid(String tid) {
            mTid = tid;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
