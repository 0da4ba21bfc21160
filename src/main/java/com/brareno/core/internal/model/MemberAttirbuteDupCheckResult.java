package com.brareno.core.internal.model;

/**
 * Answer of the e-mail and nickname duplicate checks.
 */
public enum MemberAttirbuteDupCheckResult {
  AVAILABLE, DUPLICATED
}
