/*
 * Maps four supported languages to their ISO language codes, and looks a constant up by code, with
 * any unmatched or null code giving ENG.
 */
package com.brareno.device.model;

public enum LocalCd {

	KOR("ko"), ENG("en"), JPN("ja"), ZHO("zh");
	
	private String langCd;

	LocalCd(String langCd) {
		this.langCd = langCd;
	}

	public static LocalCd getLocalCdByLangCd(String langCd) {
		LocalCd[] cds = LocalCd.values();
		for(LocalCd cd : cds) {
			if(cd.langCd.equals(langCd)) {
				return cd;
			}
		}
		return LocalCd.ENG;
	}

	public String getLangCd() {
		return langCd;
	}
	
	

}
