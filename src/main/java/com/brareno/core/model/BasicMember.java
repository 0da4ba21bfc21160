package com.brareno.core.model;

import java.io.Serializable;

/**
 * The fields every member answer has. They are not private: Member.clone copies them by reflection.
 */
public class BasicMember implements Serializable {

    private static final long serialVersionUID = -2719164542290733614L;

    protected long memberId;
    protected String nickname;
    protected String profileImgUrl;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }
}
