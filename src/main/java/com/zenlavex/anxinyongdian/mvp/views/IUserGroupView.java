package com.zenlavex.anxinyongdian.mvp.views;

/**
 * Feedback screen. show codes: 1 sent, 2 failed, 3 text under 5 characters, 4 no phone, 5 no picture.
 */
public interface IUserGroupView {
    String getGroupContext();

    void setGroupContext(String groupContext);

    String getContactPhone();

    void setContactPhone(String contactPhone);

    void setPath(String path);

    void show(int code);
}
