/*
 * Keeps a feedback draft of text, contact phone and picture path, plus the cached user's id and
 * name, in step between an IUserGroupView and a stored IUserGroupModel copy. The constructor loads
 * the stored draft and shows it, and save copies the view into the draft and persists it. submit
 * saves, validates, and only then hands the draft and an ACFeedbackMgr to the model, clearing the
 * draft on success. choosePicture lets the user pick or take a photo through Util.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bradalin.service.ACFeedbackMgr;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserGroupInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.model.UserGroupModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IUserGroupModel;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.utils.Util;
import com.zenlavex.anxinyongdian.mvp.views.IUserGroupView;
import com.zenlavex.anxinyongdian.mvp.widget.PicPopupWindow;

/**
 * 用户反馈
 */
public class UserGroupPresenter {
    private BaseActivity context;
    /**
     * Last non-empty picture path; save(String) keeps it when given null or "", for example the
     * path loaded from the stored draft.
     */
    private String path="";
    private IUserGroupView mUserGroupView;
    private YYUserGroupInfo mUserGroupInfo;//用户信息
    private IUserGroupModel mIUserGroupModel;
    private PicPopupWindow menuWindow;
    public UserGroupPresenter(BaseActivity context) {
        this.context = context;
        // The activity must implement IUserGroupView, or this cast throws ClassCastException
        // during construction.
        this.mUserGroupView = (IUserGroupView) context;
        mIUserGroupModel = new UserGroupModel(context);
        mUserGroupInfo=mIUserGroupModel.getUserGroupInfo();
        // A fresh info object is used when nothing was stored, so later getters never run on a
        // null holder.
        if(mUserGroupInfo==null){
            mUserGroupInfo=new YYUserGroupInfo();
        }
        path=mUserGroupInfo.getPath(); // the stored draft's picture is the last chosen one
        initData();
    }

    private void initData() {
        mUserGroupView.setGroupContext(mUserGroupInfo.getGroupContext());
        mUserGroupView.setContactPhone(mUserGroupInfo.getContactPhone());
        mUserGroupView.setPath(mUserGroupInfo.getPath());
    }
    public void clear(){
        mUserGroupView.setGroupContext("");
        mUserGroupView.setContactPhone("");
        mUserGroupInfo=new YYUserGroupInfo();
        mIUserGroupModel.setUserGroupInfo(mUserGroupInfo);
    }

    /**
     * 保存
     */
    private void save(){
        // Copies both text fields and the cached user's id and name, then persists the draft; the
        // picture path is set only by save(String).
        mUserGroupInfo.setGroupContext(mUserGroupView.getGroupContext());
        mUserGroupInfo.setContactPhone(mUserGroupView.getContactPhone());
        mUserGroupInfo.setUserId(UserUtils.getUserCache(context).getUserId());
        mUserGroupInfo.setUserName(UserUtils.getUserCache(context).getUserName());
        mIUserGroupModel.setUserGroupInfo(mUserGroupInfo);
    }
    /**
     * 保存
     */
    public void save(String path){
        if(path!=null&&!path.equals("")){
            this.path=path;
        }
        mUserGroupInfo.setPath(this.path);
        save();
    }

    /**
     * 选择照片
     * @param v
     */
    public void choosePicture(View v) {
        // The listener reads the menuWindow field, which is already set by the time a button can
        // be clicked. It dismisses the popup and then dispatches on the button id; v must be an
        // ImageView for the cast below.
        menuWindow = new PicPopupWindow(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_pick_photo:
                        Util.choosePicture(context);
                        break;
                    case R.id.btn_take_photo:
                        Util.takePhoto(context);
                        break;
                    default:
                        break;
                }
            }
        });
        // 设置layout在PopupWindow中显示的位置
        menuWindow.showAtLocation((ImageView) v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    public void submit(ACFeedbackMgr feedbackMgr){
        // Saving first persists the typed text even when a check below returns early.
        save();
        // Checks stop at the first failure, each with its own code; for example "abcd" has length
        // 4 < 5 and fails here before the phone is checked.
        if(mUserGroupInfo.getGroupContext().equals("")||mUserGroupInfo.getGroupContext().length()<5){
            mUserGroupView.show(3);
            return;
        }
        if(mUserGroupInfo.getContactPhone().equals("")){
            mUserGroupView.show(4);
            return;
        }
        if(mUserGroupInfo.getPath().equals("")){
            mUserGroupView.show(5);
            return;
        }
        mIUserGroupModel.submit(mUserGroupInfo, feedbackMgr, new BaseCallBack() {
            @Override
            public void onSuccess() {
                // The stored draft is blanked before success is reported; both failure callbacks
                // report the same code and leave the draft in place.
                clear();
                mUserGroupView.show(1);
            }

            @Override
            public void onFailure(int code) {
                mUserGroupView.show(2);
            }

            @Override
            public void onFailure(String msg) {
                mUserGroupView.show(2);
            }
        });
    }
}
