/*
 * Holds an OAuth authorization reply: account serial, code, mode, user id, provider with its
 * access and refresh tokens, an offline value, and an error code and detail. The fields are
 * package-private and have no setters, so only same-package code or reflection fills them; the
 * getters expose the snake_case fields under camelCase names.
 */
package com.brareno.core.internal.model;

public class OAuthAuthorizeResult {

  String accountSrl;
  String code;
  String mode;
  String userid;
  String provider;
  String provider_access_token;
  String provider_refresh_token;
  String offline;
  String error_code;
  String error_message_detail;

  public String getAccountSrl() {
    return accountSrl;
  }

  public String getCode() {
    return code;
  }

  public String getMode() {
    return mode;
  }

  public String getUserid() {
    return userid;
  }

  public String getProvider() {
    return provider;
  }

  public String getProviderAccessToken() {
    return provider_access_token;
  }

  public String getProviderRefreshToken() {
    return provider_refresh_token;
  }

  public String getOffline() {
    return offline;
  }

  public String getErrorCode() {
    return error_code;
  }

  public String getErrorMessageDetail() {
    return error_message_detail;
  }

  /**
   * Returns an empty string, since nothing is appended to the builder.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    return builder.toString();
  }

}
