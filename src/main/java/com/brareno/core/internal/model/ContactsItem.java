package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

/**
 * A contact of the device's address book, as exported to the server.
 */
public class ContactsItem {

  @Expose
  public String number;

  @Expose
  public String firstName;

  @Expose
  public String lastName;

  @Expose
  public String email;

  public ContactsItem(String number, String firstName, String lastName, String email) {
    this.number = number;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ContactsItem [number=").append(number).append(", firstName=").append(firstName)
        .append(", lastName=").append(lastName).append(", email=").append(email).append("]");
    return builder.toString();
  }

}
