package com.brareno.core.internal.model;

import com.brareno.core.model.PagingList;

/**
 * A page of the friend list: the answer holds it as "morelist".
 */
public class ContactPagingList<T> {

  private PagingList<T> morelist;

  public PagingList<T> getMorelist() {
    return morelist;
  }
}
