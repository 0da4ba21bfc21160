/*
 * Holds the registered member and that user's app list.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 회원 가입 결과: 가입한 회원 정보와 사용자의 앱 목록.
 */
public class RegisterResult {
  private Member member;
  private ArrayList<App> apps;

  public RegisterResult(Member member) {
    super();
    this.member = member;
  }

  /**
   * Copies the given list into a new ArrayList, so later edits to the caller's list don't reach
   * this result; passing null clears apps.
   */
  public void setApps(List<App> newApps) {
    if (newApps != null) {
      apps = new ArrayList<App>(newApps);
    } else {
      apps = null;
    }
  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  public ArrayList<App> getApps() {
    return apps;
  }
}
