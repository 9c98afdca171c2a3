/*
 * Shows the current user's name, phone and icon in an IUserInfoView and routes edits through an
 * IUserInfoModel. The constructor fills the view once. Name and phone edits hand the model a
 * callback that reloads user info and refreshes just that field, and a chosen icon path goes to
 * saveIcon. choosePicture offers picking or taking a photo from a bottom popup.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.model.UserInfoModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IUserInfoModel;
import com.zenlavex.anxinyongdian.mvp.utils.Util;
import com.zenlavex.anxinyongdian.mvp.views.IUserInfoView;
import com.zenlavex.anxinyongdian.mvp.widget.PicPopupWindow;

public class UserInfoPresenter {
    private BaseActivity context;
    private IUserInfoModel userInfoModel;
    private IUserInfoView userInfoView;
    private PicPopupWindow menuWindow;
    public UserInfoPresenter(BaseActivity context) {
        this.context = context;
        // The activity must implement IUserInfoView, or this cast fails during construction.
        this.userInfoView = (IUserInfoView) context;
        userInfoModel=new UserInfoModel(context);
        initData();
    }

    private void initData() {
        userInfoView.setUserName(userInfoModel.getUserName());
        userInfoView.setPhoneNumber(userInfoModel.getUserPhone());
        userInfoView.setUserIcon(userInfoModel.getUserIcon());

    }
    /**
     * 选择照片
     * @param v
     */
    public void choosePicture(View v) {
        // The click handler dismisses the popup held in menuWindow, then starts picking or capture
        // by button id; v must be an ImageView for the cast below.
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
    public void saveIcon(String path){
        userInfoModel.saveIcon(path);
    }
    public void settingName(){
        userInfoModel.settingName(new UserInfoModel.UserInfoCallBack() {
            @Override
            public void back() {
                // reloadUserInfo runs before getUserName, so the name pushed to the view is read
                // after the reload.
                userInfoModel.reloadUserInfo();
                userInfoView.setUserName(userInfoModel.getUserName());
            }
        });
    }
    public void settingPsd(){
        // No callback is passed here, so this view is not refreshed afterwards.
        userInfoModel.settingPsd(null);
    }
    public void settingPhone(){
        userInfoModel.settingPhone(new UserInfoModel.UserInfoCallBack() {
            @Override
            public void back() {
                userInfoModel.reloadUserInfo();
                userInfoView.setPhoneNumber(userInfoModel.getUserPhone());
            }
        });
    }

}
