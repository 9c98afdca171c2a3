/*
 * Declares getting and setting a YYUserGroupInfo and submitting it through the caller's
 * ACFeedbackMgr, with the outcome reported on a BaseCallBack.
 */
package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.bradalin.service.ACFeedbackMgr;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserGroupInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;

/**
 * The stored feedback draft and sending it.
 */
public interface IUserGroupModel {
    YYUserGroupInfo getUserGroupInfo();

    void setUserGroupInfo(YYUserGroupInfo userGroupInfo);

    void submit(YYUserGroupInfo userGroupInfo, ACFeedbackMgr feedbackMgr, BaseCallBack callBack);
}
