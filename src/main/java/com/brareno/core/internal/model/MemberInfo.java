/*
 * Extends BasicMember with a member's recent activity: the last app used (id and title), recent
 * login and message times, adult-auth status and date, a feeling text, a friend-accept code and a
 * contact. Fields start null except recentAppId, which starts at 0, and adultAuthYn, which starts
 * as N, so an unset member reads as not adult-authenticated.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.YN;

import java.util.Date;

public class MemberInfo extends BasicMember {

  private static final long serialVersionUID = -8331472709205694160L;

  private long recentAppId;
  private Date lastMsgDt = null;
  private YN adultAuthYn = YN.N;
  private Date recentLoginDt = null;
  private Date adultAuthDt = null;
  private String recentAppTitle = null;
  private String feeling = null; // 자신의 feeling
  private String friendAcceptCd = null;
  private Contact contact = null;

  public long getRecentAppId() {
    return recentAppId;
  }

  public void setRecentAppId(long recentAppId) {
    this.recentAppId = recentAppId;
  }

  public Date getLastMsgDt() {
    return lastMsgDt;
  }

  public void setLastMsgDt(Date lastMsgDt) {
    this.lastMsgDt = lastMsgDt;
  }

  public YN getAdultAuthYn() {
    return adultAuthYn;
  }

  public void setAdultAuthYn(YN adultAuthYn) {
    this.adultAuthYn = adultAuthYn;
  }

  public Date getRecentLoginDt() {
    return recentLoginDt;
  }

  public void setRecentLoginDt(Date recentLoginDt) {
    this.recentLoginDt = recentLoginDt;
  }

  public Date getAdultAuthDt() {
    return adultAuthDt;
  }

  public void setAdultAuthDt(Date adultAuthDt) {
    this.adultAuthDt = adultAuthDt;
  }

  public String getRecentAppTitle() {
    return recentAppTitle;
  }

  public void setRecentAppTitle(String recentAppTitle) {
    this.recentAppTitle = recentAppTitle;
  }

  public Contact getContact() {
    return contact;
  }

  /**
   * Returns three spaces instead of null or an empty string, so callers always get a non-empty
   * value; for example, "" yields "   ", while "hi" comes back unchanged.
   */
  public String getFeeling() {
    if (feeling == null || feeling.length() < 1) {
      return "   ";
    }
    return feeling;
  }

  public void setFeeling(String feeling) {
    this.feeling = feeling;
  }

  /**
   * Prints the raw feeling field, so an unset feeling shows as null here, even though getFeeling
   * returns spaces.
   */
  @Override
  public String toString() {
    return "MemberInfo [recentAppId=" + recentAppId + ", lastMsgDt=" + lastMsgDt + ", adultAuthYn=" + adultAuthYn
        + ", recentLoginDt=" + recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", recentAppTitle=" + recentAppTitle
        + ", feeling=" + feeling + ", friendAcceptCd=" + friendAcceptCd + ", contact=" + contact + "]";
  }

}
