/*
 * A mutable draft that UserGroupModel turns into JSON in the preferences, reads back and submits.
 * The three text fields start as "" rather than null, so a new draft gives empty text, while
 * userName has no default and stays null until it is set.
 */
package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * The feedback draft: text, contact phone and picture path, with the user who wrote it.
 */
public class YYUserGroupInfo {
    private String groupContext = "";
    private String contactPhone = "";
    private String path = "";
    /**
     * Besides going into the feedback, this becomes the prefix of the uploaded picture's file
     * name, "<userId>_<ms>.jpg".
     */
    private long userId;
    private String userName;

    public String getGroupContext() {
        return groupContext;
    }

    public void setGroupContext(String groupContext) {
        this.groupContext = groupContext;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
