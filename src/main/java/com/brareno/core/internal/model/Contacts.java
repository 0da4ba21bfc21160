/*
 * Holds one contact payload for Gson: the user's own entry and the friend list, both marked
 * @Expose and null until assigned.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Contacts {

  @Expose
  public ContactsItemSelf my = null;

  @Expose
  public List<ContactsItem> friend = null;

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Contacts [my=").append(my).append(", friend=").append(friend).append("]");
    return builder.toString();
  }

}
