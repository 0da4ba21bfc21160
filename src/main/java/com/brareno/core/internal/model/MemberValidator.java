/*
 * Checks a MemberAttribute value against per-type format rules: email by regex, password and
 * nickname by length bounds. Any other attribute type passes unchecked.
 */
package com.brareno.core.internal.model;

import java.util.regex.Pattern;

/**
 * MemberAttribute 값에 대한 validator.
 * <p>
 * nickname, email, password attribute 에 대한 값 검증.
 * </p>
 * 
 */
public class MemberValidator {

  public static final int PASSWD_LENGTH_MIN = 8;
  public static final int PASSWD_LENGTH_MAX = 32;
  public static final int NICKNAME_LENGTH_MIN = 2;
  public static final int NICKNAME_LENGTH_MAX = 12;

  private static Pattern emailCheckRegEx =
      Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$", Pattern.CASE_INSENSITIVE);

  public static boolean isValidMemberAttrFormat(MemberAttribute type, String attr) {
    switch (type) {
      case EMAIL: {
        if (attr == null || (attr.length() < 0) || !isValidEmailFormat(attr)) {
          return false;
        }
        break;
      }
      case PASSWORD: {
        // Bounds are inclusive: lengths of 8 and 32 pass, while 7 and 33 fail.
        if (attr == null || (attr.length() < PASSWD_LENGTH_MIN)
            || attr.length() > PASSWD_LENGTH_MAX) {
          return false;
        }
        break;
      }
      case NICKNAME: {
        // Same inclusive rule: "a" fails and "ab" passes.
        if (attr == null || (attr.length() < NICKNAME_LENGTH_MIN)
            || attr.length() > NICKNAME_LENGTH_MAX) {
          return false;
        }
        break;
      }
      default:
        break;
    }

    return true;
  }

  private static boolean isValidEmailFormat(String email) {
    return emailCheckRegEx.matcher(email).matches();
  }
}
