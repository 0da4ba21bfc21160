/*
 * Holds an open flag, the app ids to disable or leave running, and a notice URL. It answers
 * whether a given app id appears in either list.
 */
package com.brareno.core.model;

import java.util.List;

public class Inspection {
	private YN openYn;
	private List<String> disableApps;
	private List<String> nonKillApps;
	private String notiUrl;
	
	public YN getOpenYn() {
		return openYn;
	}
	public void setOpenYn(YN openYn) {
		this.openYn = openYn;
	}
	
	public List<String> getDisableApps() {
		return disableApps;
	}
	public void setDisableApps(List<String> disableApps) {
		this.disableApps = disableApps;
	}
	public List<String> getNonKillApps() {
		return nonKillApps;
	}
	
	public void setNonKillApps(List<String> nonKillApps) {
		this.nonKillApps = nonKillApps;
	}
	
	public String getNotiUrl() {
		return notiUrl;
	}
	
	public void setNotiUrl(String notiUrl) {
		this.notiUrl = notiUrl;
	}
	
	/**
	 * Scans the list linearly with crtAppId.equals and stops at the first match; an empty list
	 * gives false.
	 */
	public boolean isDisableApps(String crtAppId) {
		boolean active = false;
		for(String disableAppId : disableApps) {
			if(crtAppId.equals(disableAppId)) {
				active = true;
				break;
			}
		}
		return active;
	}

	/**
	 * Runs the same scan as isDisableApps over nonKillApps: true on the first equal id, false when
	 * none matches.
	 */
	public boolean isNonKillApps(String crtAppId) {
		boolean active = false;
		for(String nonKillAppId : nonKillApps) {
			if(crtAppId.equals(nonKillAppId)) {
				active = true;
				break;
			}
		}
		return active;
	}
	

	@Override
	public String toString() {
		return "Inspection [openYn=" + openYn + ", DisableApps="
				+ disableApps + ", nonKillApps=" + nonKillApps
				+ ", notiUrl=" + notiUrl + "]";
	}
	
}
