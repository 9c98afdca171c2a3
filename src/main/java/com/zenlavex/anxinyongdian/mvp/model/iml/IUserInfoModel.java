package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.zenlavex.anxinyongdian.mvp.model.UserInfoModel;

/**
 * The signed-in user's cached profile and its changes through the cloud account.
 */
public interface IUserInfoModel {
    String getUserName();

    String getUserPhone();

    String getUserIcon();

    void saveIcon(String path);

    /** Re-reads the cached user after a change. */
    void reloadUserInfo();

    void settingName(UserInfoModel.UserInfoCallBack callBack);

    void settingPhone(UserInfoModel.UserInfoCallBack callBack);

    void settingPsd(UserInfoModel.UserInfoCallBack callBack);
}
