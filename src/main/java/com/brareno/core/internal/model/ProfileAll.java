package com.brareno.core.internal.model;

import java.util.HashMap;

/**
 * All profile fields of the member, kept as the server sends them.
 */
public class ProfileAll extends HashMap<String, Object> {
  private static final long serialVersionUID = 2408725386210432113L;
}
