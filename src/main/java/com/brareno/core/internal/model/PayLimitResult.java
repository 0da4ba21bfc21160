package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * The member's pay limit for an in-app item.
 */
public class PayLimitResult {

  private YN requireCert;
  private String certUrl;
  private YN possiblePay;
  private YN firstPay;
  private String productType;
  private long payLimitAmount;
  private long remainingAmount;

  public YN isRequireCert() {
    return requireCert;
  }

  public String getCertUrl() {
    return certUrl;
  }

  public YN isPossiblePay() {
    return possiblePay;
  }

  public YN isFirstPay() {
    return firstPay;
  }

  public String getProductType() {
    return productType;
  }

  public long getPayLimitAmount() {
    return payLimitAmount;
  }

  public long getRemainingAmount() {
    return remainingAmount;
  }

  @Override
  public String toString() {
    return "PayLimitResult [requireCert=" + requireCert + ", certUrl=" + certUrl + ", possiblePay=" + possiblePay + ", firstPay=" + firstPay + ", productType=" + productType + ", payLimitAmount=" + payLimitAmount + ", remainingAmount=" + remainingAmount + "]";
  }
}
