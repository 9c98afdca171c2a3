/*
 * A mutable holder for the signed-in user, with one getter and one setter per field. UserUtils
 * saves and loads it as the cached user, and UserInfoModel and MainModel change single fields and
 * then save the whole object back. It is Serializable, so the object can be written out in one
 * piece.
 */
package com.zenlavex.anxinyongdian.mvp.bean;

import java.io.Serializable;

/**
 * The signed-in user kept on the phone: account, password (only when remembered), id, name,
 * phone, the uploaded avatar's address and a QQ/WeChat avatar's address.
 */
public class YYUserInfo implements Serializable {
    private long userId;
    private String userAccount;
    /**
     * UserInfoModel writes the new password here after the cloud accepts a password change.
     */
    private String userPsd;
    private String userName;
    private String userPhone;
    /**
     * Two avatar paths are kept. UserInfoModel.getUserIcon returns this one and falls back to
     * thirdPath only when this is null or "".
     */
    private String avatarPath;
    private String thirdPath;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserPsd() {
        return userPsd;
    }

    public void setUserPsd(String userPsd) {
        this.userPsd = userPsd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getThirdPath() {
        return thirdPath;
    }

    public void setThirdPath(String thirdPath) {
        this.thirdPath = thirdPath;
    }
}
