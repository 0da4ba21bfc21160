package com.brareno.core.internal.model;

/**
 * The member's area of the profile.
 */
public class MyArea {

  private long districtSrl;
  private long countySrl;

  public long getDistrictSrl() {
    return districtSrl;
  }

  public long getCountySrl() {
    return countySrl;
  }
}
