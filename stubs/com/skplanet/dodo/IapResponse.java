/* Stand-in for T store in-app purchase's response: its content is the payment result as JSON. */
package com.skplanet.dodo;

public class IapResponse {

    private final String mContent;

    IapResponse(String content) {
        mContent = content;
    }

    public String getContentToString() {
        return mContent;
    }
}
