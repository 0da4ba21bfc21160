/*
 * Holds a serializable set of authentication settings: whether adult authentication is required,
 * whether an id limit applies along with its id list and count, and a token. Callers fill it
 * through the setters and read it back. getPmangidListStr flattens the id list into a single
 * comma-joined string.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after the class
     * gains or loses members.
     */
    private static final long serialVersionUID = 5309364721203210844L;

    private        boolean       requireAdultAuth;
    private        boolean       pmangidLimit;
    private        String        token;
    private        List<String>  pmangidList;
    private        int           limitCount;

    public boolean getRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public boolean getPmangidLimit() {
        return pmangidLimit;
    }

    public void setPmangidLimit(boolean pmangidLimit) {
        this.pmangidLimit = pmangidLimit;
    }

    public List<String> getPmangidList() {
        return pmangidList;
    }

    public void setPmangidList(List<String> pmangidList) {
        this.pmangidList = pmangidList;
    }

    /**
     * Builds the string from List.toString by stripping the brackets and the space after each
     * comma, so a list of a and b goes from "[a, b]" to "a,b". An empty list gives "", and a null
     * list also gives "".
     */
    public String getPmangidListStr() {
        String pmangidListStr = "";
        if(pmangidList != null) {
            pmangidListStr = pmangidList.toString().replace("[", "").replace("]", "").replace(", ", ",");
        }
        return pmangidListStr;
    }

    public String token() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthInfo").
                append(" - requireAdultAuth=").append(requireAdultAuth).
                append(", pmangidLimit=").append(pmangidLimit).
                append(", token=").append(token).
                append(", pmangidList=").append(pmangidList).
                append(", limitCount:").append(limitCount).
                append("]");

        return builder.toString();
    }
}
