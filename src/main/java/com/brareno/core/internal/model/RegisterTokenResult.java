/*
 * Holds whether a push token was registered and the C2DM notification setting, which is stored as
 * YN but can be set as either YN or boolean.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class RegisterTokenResult {
  boolean register;
  YN c2dmNotificationYn;

  public boolean isRegister() {
    return register;
  }

  public void setRegister(boolean result) {
    this.register = result;
  }

  /**
   * The stored YN is converted through YN.getBoolean on every call; the field itself stays a YN.
   */
  public boolean isC2dmNotificationYn() {
    return YN.getBoolean(c2dmNotificationYn);
  }

  public void setC2dmNotificationYn(YN c2dmNotificationYn) {
    this.c2dmNotificationYn = c2dmNotificationYn;
  }

  public void setC2dmNotificationYn(boolean c2dmNotification) {
    this.c2dmNotificationYn = YN.getYN(c2dmNotification);
  }

  @Override
  public String toString() {
    return "RegisterTokenResult [register=" + register + ", c2dmNotificationYn=" + c2dmNotificationYn + "]";
  }

}
