package com.brareno.core.internal.model;

/**
 * The member attributes that are checked by format or for duplicates.
 */
public enum MemberAttribute {
  EMAIL, PASSWORD, NICKNAME
}
