/*
 * Holds a member's agreement state for several terms (pmang EULA, mobile service, privacy,
 * marketing, ad terms and night ads) as YN values, plus the date the ad terms were agreed.
 * isAgreeRequirePolicy decides whether the required terms are accepted. Under the old rules,
 * service and privacy must both be Y; under the new rules, the ad-terms date must also be set.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

/**
 * 약관
 * 
 */
public class PolicyStatus {
  YN pmangEulaYn;
  YN mobileServiceEulaYn;
  YN privacyEulaYn;
  YN marketingEulaYn;
  YN adTermsAgreeYn;
  YN adNightAgreeYn;
  Date adTermsAgreeDt;

  public YN getPmangEulaYn() {
    return pmangEulaYn;
  }

  public void setPmangEulaYn(YN pmangEulaYn) {
    this.pmangEulaYn = pmangEulaYn;
  }

  public YN getMobileServiceEulaYn() {
    return mobileServiceEulaYn;
  }

  public void setMobileServiceEulaYn(YN mobileServiceEulaYn) {
    this.mobileServiceEulaYn = mobileServiceEulaYn;
  }

  public YN getPrivacyEulaYn() {
    return privacyEulaYn;
  }

  public void setPrivacyEulaYn(YN privacyEulaYn) {
    this.privacyEulaYn = privacyEulaYn;
  }

  public YN getMarketingEulaYn() {
    return marketingEulaYn;
  }

  public void setMarketingEulaYn(YN marketingEulaYn) {
    this.marketingEulaYn = marketingEulaYn;
  }

  public YN getAdTermsAgreeYn() {
    return adTermsAgreeYn;
  }

  public void setAdTermsAgreeYn(YN adTermsAgreeYn) {
    this.adTermsAgreeYn = adTermsAgreeYn;
  }

  public YN getAdNightAgreeYn() {
    return adNightAgreeYn;
  }

  public void setAdNightAgreeYn(YN adNightAgreeYn) {
    this.adNightAgreeYn = adNightAgreeYn;
  }

  public Date getAdTermsAgreeDt() {
    return adTermsAgreeDt;
  }

  public void setAdTermsAgreeDt(Date adTermsAgreeDt) {
    this.adTermsAgreeDt = adTermsAgreeDt;
  }

  /**
   * Only YN.Y passes, so a null field counts as not agreed. Worked example under the new rules:
   * with service Y, privacy Y and adTermsAgreeDt null, the result is false; with a date set, it is
   * true. Only the date's presence is checked, never adTermsAgreeYn or the other flags.
   */
  public boolean isAgreeRequirePolicy(boolean oldPolicy) {
    boolean result = true;
    // 기존 준수 해야할 약관
    if (oldPolicy) {
      if (mobileServiceEulaYn != YN.Y || privacyEulaYn != YN.Y) {
        result = false;
      }
    } else {
      // 신규 준수 해야할 약관
      if (adTermsAgreeDt != null) {
        if (mobileServiceEulaYn != YN.Y || privacyEulaYn != YN.Y) {
          result = false;
        }
      } else {
        result = false;
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "PolicyStatus [pmangEulaYn=" + pmangEulaYn 
        + ", mobileServiceEulaYn=" + mobileServiceEulaYn
        + ", privacyEulaYn=" + privacyEulaYn 
        + ", marketingEulaYn="+marketingEulaYn
        + ", adTermsAgreeYn=" + adTermsAgreeYn
        + ", adNightAgreeYn=" + adNightAgreeYn 
        + ", adTermsAgreeDt=" + adTermsAgreeDt + "]";
  }


}
