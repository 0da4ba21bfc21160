package com.brareno.core.internal.model;

/**
 * An area of the profile's area lists.
 */
public class AreaItem {

  private long srl;
  private String name;

  public long getSrl() {
    return srl;
  }

  public String getName() {
    return name;
  }
}
