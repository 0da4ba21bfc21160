/*
 * Carries what a login returns: the member, the current app's title and publisher, the user's app
 * list, SNS registration info keyed by string, an access token, and flags telling the caller which
 * follow-up steps apply (adult authentication, profile update, contact phone auth and import). It
 * is a plain mutable holder, and only some fields have setters. Boolean flags default to false, so
 * an unset flag reads as "not required".
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

/**
 * 로그인 수행 시 결과 정보를 담는 클래스
 * 
 */
public class LoginResult {

  private Member member;
  private String currentAppTitle;
  private String currentAppPublisher;
  private String pmangUsn;
  private Contact contact;
  private JsonObjectWrapper extraInfos;
  private List<App> apps;
  private PersonCert personCert;

  /**
   * Adult-auth and profile flags each default to false, so callers see no required step unless one
   * was set.
   */
  private boolean requireAdultAuth;
  private boolean expireAdultAuth;
  private boolean requireProfileUpdate;
  private boolean externUnregister;

  /**
   * These contact flags have getters but no setter in this class, so none of the methods shown
   * here moves them from false.
   */
  private boolean contactRequirePhoneAuth;
  private boolean contactRequirePhoneAuthConfirm;
  private boolean contactRequireImport;
  private boolean contactFriendMapping;

  
  /**
   * SNS registration info keyed by a string; it is null until setSnsInfos runs, and that setter
   * keeps the caller's map reference.
   */
  private Map<String, SnsRegInfo> snsInfos;

  private String accessToken;

  public LoginResult() {
    super();
  }
  
  public PersonCert getPersonCert() {
    return personCert;
  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  
  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public JsonObjectWrapper getExtraInfos() {
    return extraInfos;
  }

  public void setExtraInfos(JsonObjectWrapper extraInfos) {
    this.extraInfos = extraInfos;
  }

  public boolean isRequireAdultAuth() {
    return requireAdultAuth;
  }

  public void setRequireAdultAuth(boolean requiredAdultAuth) {
    this.requireAdultAuth = requiredAdultAuth;
  }

  public boolean isExpireAdultAuth() {
    return expireAdultAuth;
  }

  public void setExpireAdultAuth(boolean expireAdultAuth) {
    this.expireAdultAuth = expireAdultAuth;
  }

  public boolean isContactRequirePhoneAuth() {
    return contactRequirePhoneAuth;
  }

  public boolean isContactRequirePhoneAuthConfirm() {
    return contactRequirePhoneAuthConfirm;
  }

  public boolean isContactRequireImport() {
    return contactRequireImport;
  }
  
  public boolean isContactFriendMapping() {
    return contactFriendMapping;
  }

  public Contact getContact() {
    return contact;
  }


  public List<App> getApps() {
    return apps;
  }

  /**
   * Keeps the caller's list itself, so later changes to that list show here;
   * RegisterResult.setApps, by contrast, copies its list.
   */
  public void setApps(List<App> apps) {
    this.apps = apps;
  }
  
  public Map<String, SnsRegInfo> getSnsInfos() {
    return snsInfos;
  }
  
  public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
    this.snsInfos = snsInfos;
  }

  public String getCurrentAppTitle() {
    return currentAppTitle;
  }

  public void setCurrentAppTitle(String currentAppTitle) {
    this.currentAppTitle = currentAppTitle;
  }
  
  /**
   * Reads currentAppPublisher, which the one-argument getAppPublisher overload writes.
   */
  public String getAppPublisher() {
    return currentAppPublisher;
  }
  
  /** Sets the current app publisher. */
  public void getAppPublisher(String appPublisher) {
    this.currentAppPublisher = appPublisher;
  }

  public String getPmangUsn() {
    return pmangUsn;
  }

  public void setPmangUsn(String pmangUsn) {
    this.pmangUsn = pmangUsn;
  }

  public boolean isExternUnregister() {
    return externUnregister;
  }

  public void setExternUnregister(boolean externUnregister) {
    this.externUnregister = externUnregister;
  }

  public boolean isRequireProfileUpdate() {
    return requireProfileUpdate;
  }

  public void setRequireProfileUpdate(boolean requireProfileUpdate) {
    this.requireProfileUpdate = requireProfileUpdate;
  }

  /**
   * Lists only member, token, extra infos, the adult-auth flag, apps, SNS infos and publisher; the
   * other flags and fields are left out.
   */
  @Override
  public String toString() {
      return "LoginResult [member="+member 
              + ", accessToken=" + accessToken 
              + ", extraInfos=" + extraInfos 
              + ", requireAdultAuth=" + requireAdultAuth 
              + ", apps=" + apps 
              + ", snsInfos="+snsInfos 
              + ", appPublisher="+currentAppPublisher+"]";
  }

}
