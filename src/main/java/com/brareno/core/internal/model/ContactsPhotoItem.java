/*
 * Pairs a contact id with a flag saying whether that contact has a photo; both fields are public
 * and can be changed after construction.
 */
package com.brareno.core.internal.model;

public class ContactsPhotoItem {

  public int contactId;
  public boolean havePhoto;

  public ContactsPhotoItem(int contactId, boolean havePhoto) {
    super();
    this.contactId = contactId;
    this.havePhoto = havePhoto;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ContactsPhotoItem [contactId=").append(contactId).append(", havePhoto=")
        .append(havePhoto).append("]");
    return builder.toString();
  }

}
