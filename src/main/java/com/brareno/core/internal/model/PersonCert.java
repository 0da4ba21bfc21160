package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * The member's person certification state of the login answer.
 */
public class PersonCert {

  private YN reqYn;
  private YN ciYn;
  private YN regYn;

  public void setRegYn(YN regYn) {
    this.regYn = regYn;
  }
}
