/*
 * Extends BasicMember with profile details such as email, adult authentication, recent app and
 * login, feeling, extra JSON info, anonymity and options. clone builds a new Member and copies
 * fields reflectively from both the Member and the BasicMember declarations. Date fields get their
 * own copies, while other objects, including extraInfos, are shared with the original. A field
 * that cannot be copied is logged and left at its default in the clone.
 */
package com.brareno.core.model;

import com.google.gson.JsonObject;
import com.brareno.core.internal.model.OptionProfile;
import com.brareno.core.internal.util.PPLog;

import java.lang.reflect.Field;
import java.util.Date;

public class Member extends BasicMember implements Cloneable {

    /**
     * Pinned so serialized forms stay compatible. setField skips it because it is a static final
     * field.
     */
    private static final long serialVersionUID = 8787167787090486601L;

    private String email;
    private YN isEmailAuth;
    private int recentAppId;
    private String recentAppTitle;
    private Date lastMsgDt;
    private YN adultAuthYn;
    private Date recentLoginDt;
    private Date adultAuthDt;
    private String feeling;
    private JsonObject extraInfos;
    private YN anonymousYn;
    private String friendAcceptCd;
    private OptionProfile options;
    private String regPath;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public YN getIsEmailAuth() {
        return isEmailAuth;
    }

    public int getRecentAppId() {
        return recentAppId;
    }

    public String getRecentAppTitle() {
        return recentAppTitle;
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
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

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    /**
     * get feeling message of member
     *
     * @return feeling
     */
    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    /**
     * get extra infomation of login user
     *
     * @return extra information of login user. if not set any information in server, it will be <b>NULL</b>.
     */
    public JsonObject getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(JsonObject extraInfos) {
        this.extraInfos = extraInfos;
    }

    /**
     * anonymity options
     *
     * @return anonymity options
     */
    public YN getAnonymousYn() {
        return anonymousYn;
    }

    public OptionProfile getOptions() {
        return options;
    }

    /**
     * get member registering path
     *
     * @return regPath of member
     */
    public String getRegPath() {
        return regPath;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Member [email=").append(email)
                .append(", isEmailAuth=").append(isEmailAuth)
                .append(", recentAppId=").append(recentAppId)
                .append(", lastMsgDt=").append(lastMsgDt)
                .append(", adultAuthYn=").append(adultAuthYn)
                .append(", recentAppTitle=").append(recentAppTitle)
                .append(", recentLoginDt=").append(recentLoginDt)
                .append(", adultAuthDt=").append(adultAuthDt)
                .append(", feeling=").append(feeling)
                .append(", extraInfos=").append(extraInfos)
                .append(", anonymousYn=").append(anonymousYn)
                .append(", friendAcceptCd=").append(friendAcceptCd)
                .append(", options=").append(options)
                .append(", regPath=").append(regPath)
                .append("]");
        return builder.toString();
    }

    @Override
    public Member clone() {
        // The new instance starts with constructor defaults, and any field the reflective copy
        // fails on keeps that default.
        Member cloneObj = new Member();
        // extraInfos is assigned here by reference and skipped by setField, so the clone and the
        // original share one JsonObject. Changes made through either one show in the other.
        if(extraInfos != null) {
            cloneObj.extraInfos = extraInfos;
        }
        // Member's own fields are copied first, then those declared on BasicMember.
        // getDeclaredFields excludes inherited fields, so both calls are needed to cover the whole
        // object.
        setField(Member.class, cloneObj);
        setField(BasicMember.class, cloneObj);
        return cloneObj;
    }

    /**
     * For each declared field of clazz except extraInfos and serialVersionUID, reads the value
     * from this and writes it into cloneObj. Non-null Dates are rebuilt from their time value;
     * null Dates and every other type are assigned as they are.
     */
    private void setField(Class clazz, Member cloneObj) {
        for(Field f : clazz.getDeclaredFields()) {
            if(f.getName().equals("extraInfos") || f.getName().equals("serialVersionUID")) {
                continue;
            }
            try {
                if(f.getType().equals(Date.class)) {
                    Date dt = (Date)f.get(this);
                    if(dt != null) {
                        // dates get their own copy instead of the shared instance
                        f.set(cloneObj, new Date(((Date)f.get(this)).getTime()));
                        continue;
                    }
                }
                // Reached for non-Date fields and for null Dates, which stay null in the clone.
                f.set(cloneObj, f.get(this));
            } catch (Exception e) {
                // Catching per field keeps the loop going, so one failed field does not stop the
                // rest from being copied.
                PPLog.w("pplus", "set member field in clone failed:", e);
            }
        }
    }
}
