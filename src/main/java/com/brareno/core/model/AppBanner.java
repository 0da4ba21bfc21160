package com.brareno.core.model;

/**
 * A promotion banner of the app: an image (app_banner_cd "IMG") or an html page.
 */
public class AppBanner {

    private long appBannerId;
    private String appBannerCd;
    private String imgUrl;
    private String htmlUrl;
    private String linkUrl;
    private long hideDays;
    private YN singleYn;
    private YN innerWebViewYn;
    private String keyword;

    public long getAppBannerId() {
        return appBannerId;
    }

    public String getAppBannerCd() {
        return appBannerCd;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getHideDays() {
        return hideDays;
    }

    public YN getSingleYn() {
        return singleYn;
    }

    public YN getInnerWebViewYn() {
        return innerWebViewYn;
    }

    /** The keyword that openPromotionBanner selects the banner by. */
    public String getKeyword() {
        return keyword;
    }
}
