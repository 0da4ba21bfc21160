package com.brareno.core.internal.model;

import java.util.HashMap;

/**
 * The member's registration with one SNS, kept as the server sends it.
 */
public class SnsRegInfo extends HashMap<String, Object> {
  private static final long serialVersionUID = -3075260431286436472L;
}
