/*
 * The user's own contact entry: the number, first name, last name and email go to ContactsItem,
 * and a country ISO code is added on top.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

public class ContactsItemSelf extends ContactsItem {

  @Expose
  public String countryIso;

  public ContactsItemSelf(String countryIso, String number, String firstName, String lastName, String email) {
    super(number, firstName, lastName, email);
    this.countryIso = countryIso;
  }

  /**
   * Prints only countryIso; the inherited fields are not included.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ContactsItemSelf [countryIso=").append(countryIso).append("]");
    return builder.toString();
  }

}
