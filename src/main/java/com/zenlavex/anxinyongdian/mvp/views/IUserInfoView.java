package com.zenlavex.anxinyongdian.mvp.views;

/**
 * Profile screen: the user's name, phone and avatar.
 */
public interface IUserInfoView {
    String getUserName();

    void setUserName(String name);

    String getPhoneNumber();

    void setPhoneNumber(String number);

    void setUserIcon(String icon);
}
