/*
 * Holds the settings used to show the float icon: page and scene ids, user level, experience and
 * character, a clear count, optional data, and the icon's starting screen position. setAll fills
 * every field except clearInfo, which is changed only through setClearInfo. The other members are
 * plain getters and setters with no checks, so null or empty values are stored exactly as given.
 */
package net.daldanor.sdk.floating;

/**
 * Class for show float icon settings
 */
public class FloatParams {

    /**
     * the id of page
     */
    private String pageId;
    /**
     * the id of scene
     */
    private String sceneIds;
    /**
     * the level of user
     */
    private String userLevel;
    /**
     * the experience of user
     */
    private String userExperience;
    /**
     * the character of user
     */
    private String userCharacter;
    /**
     * the count value of clear
     */
    private int clearInfo;
    /**
     * the optional data
     */
    private String optionalData;
    /**
     * init X location of float icon on screen
     */
    private Integer initIconX;
    /**
     * init Y location of float icon on screen
     */
    private Integer initIconY;


    /**
     * clearInfo is left untouched here and keeps its previous value, which is 0 until setClearInfo
     * is called.
     */
    public void setAll(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData, Integer initIconX, Integer initIconY){
        this.pageId = pageId;
        this.sceneIds = sceneIds;
        this.userLevel = userLevel;
        this.userExperience = userExperience;
        this.userCharacter = userCharacter;
        this.optionalData = optionalData;
        this.initIconX = initIconX;
        this.initIconY = initIconY;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * The ids are kept as a single string and are not split or checked.
     */
    public String getSceneIds() {
        return sceneIds;
    }

    public void setSceneIds(String sceneIds) {
        this.sceneIds = sceneIds;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(String userExperience) {
        this.userExperience = userExperience;
    }

    public String getUserCharacter() {
        return userCharacter;
    }

    public void setUserCharacter(String userCharacter) {
        this.userCharacter = userCharacter;
    }

    /**
     * Being a primitive int, this returns 0 when never set, never null.
     */
    public int getClearInfo() {
        return clearInfo;
    }

    public void setClearInfo(int clearInfo) {
        this.clearInfo = clearInfo;
    }

    public String getOptionalData() {
        return optionalData;
    }

    public void setOptionalData(String optionalData) {
        this.optionalData = optionalData;
    }

    /**
     * Boxed, so this returns null when no starting X was given; callers must check for null before
     * unboxing.
     */
    public Integer getInitIconX() {
        return initIconX;
    }

    public void setInitIconX(Integer initIconX) {
        this.initIconX = initIconX;
    }

    /**
     * Returns null when no starting Y was given, just as getInitIconX does for X.
     */
    public Integer getInitIconY() {
        return initIconY;
    }

    public void setInitIconY(Integer initIconY) {
        this.initIconY = initIconY;
    }

}
