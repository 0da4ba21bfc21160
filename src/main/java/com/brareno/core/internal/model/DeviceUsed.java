package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * Whether this device was used before, with its imei, and whether guests may register on it.
 */
public class DeviceUsed {

  private YN used;
  private YN imeiUsed;
  private YN allowAnonymousRegister;

  public YN getUsed() {
    return used;
  }

  public YN getImeiUsed() {
    return imeiUsed;
  }

  public YN getAllowAnonymousRegister() {
    return allowAnonymousRegister;
  }
}
