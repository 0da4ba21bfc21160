/*
 * Maps four supported locales to two-letter language codes and looks one up by its code.
 */
package com.brareno.core.internal.model;

public enum LocalCd {

  KOR("ko"), 
  ENG("en"), 
  JPN("ja"), 
  ZHO("zh");

  private String langCd;

  private LocalCd(String langCd) {
    this.langCd = langCd;
  }

  public String getLangCd() {
    return langCd;
  }
  
  
  /** Falls back to ENG when no language code matches. */
  public static LocalCd getLocalCdByLangCd(String langCd) {
    for (LocalCd localCd : LocalCd.values()) {
      // The match is exact and case-sensitive, so "KO", "fr" or a null argument all fall through
      // to the fallback.
      if (localCd.langCd.equals(langCd))
        return localCd;
    }
    return LocalCd.ENG;
  }

}
