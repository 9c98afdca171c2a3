/*
 * Keeps the feedback draft as JSON under one preferences key and sends it in three chained cloud
 * steps. First the picture is uploaded to the "feedback" bucket, then its download URL is
 * requested, then an object with the user id, name, text, phone and URL is submitted. Each step
 * starts only in the success callback of the one before, and the failure of any step goes to
 * callBack.onFailure with the SDK's error code. callBack.onSuccess therefore fires only after all
 * three steps succeed.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACObject;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserGroupInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IUserGroupModel;
import com.zenlavex.anxinyongdian.mvp.utils.Util;

/**
 * Keeps the feedback draft in the preferences; sending uploads the picture to the file store, then
 * submits the text, phone and picture URL as feedback.
 */
public class UserGroupModel implements IUserGroupModel {
    private static final String KEY = "user_group_info";
    private BaseActivity context;

    public UserGroupModel(BaseActivity context) {
        this.context = context;
    }

    @Override
    public YYUserGroupInfo getUserGroupInfo() {
        // Gson returns null for a null or empty string, so an empty stored value reaches the
        // caller as null rather than as a draft with "" fields.
        return new Gson().fromJson(PreferencesUtils.getString(context, KEY), YYUserGroupInfo.class);
    }

    @Override
    public void setUserGroupInfo(YYUserGroupInfo userGroupInfo) {
        // The whole draft is written as one JSON string, replacing what was stored before rather
        // than merging with it.
        PreferencesUtils.putString(context, KEY, new Gson().toJson(userGroupInfo));
    }

    @Override
    public void submit(final YYUserGroupInfo info, final ACFeedbackMgr feedbackMgr, final BaseCallBack callBack) {
        // The name joins the user id and the current milliseconds, so user 42 at 1000 ms gives
        // "42_1000.jpg" and later sends get new names. The URL request below must use the same
        // name.
        final String name = info.getUserId() + "_" + System.currentTimeMillis() + ".jpg";
        // The bucket here and in getDownloadUrl must match, or the URL lookup won't find the
        // uploaded picture.
        Util.upIcon("feedback", name, info.getPath(), new VoidCallback() {
            @Override
            public void success() {
                AC.fileMgr().getDownloadUrl(new ACFileInfo(false, "feedback", name), 0, new PayloadCallback<String>() {
                    @Override
                    public void success(String url) {
                        ACObject feedback = new ACObject();
                        feedback.put("userId", info.getUserId());
                        feedback.put("userName", info.getUserName());
                        feedback.put("content", info.getGroupContext());
                        feedback.put("phone", info.getContactPhone());
                        // The feedback stores the URL that the file store returned, not the local
                        // path of the picture.
                        feedback.put("picture", url);
                        feedbackMgr.submitFeedback(feedback, new VoidCallback() {
                            @Override
                            public void success() {
                                callBack.onSuccess();
                            }

                            @Override
                            public void error(ACException e) {
                                callBack.onFailure(e.getErrorCode());
                            }
                        });
                    }

                    @Override
                    public void error(ACException e) {
                        callBack.onFailure(e.getErrorCode());
                    }
                });
            }

            @Override
            public void error(ACException e) {
                callBack.onFailure(e.getErrorCode());
            }
        });
    }
}
