/*
 * Shows the signed-in user's profile rows (name, phone, password, avatar) and hands every edit to
 * a UserInfoPresenter created in initView, which pushes values back through the IUserInfoView
 * setters below. Row taps go through onClick to the presenter. A picked avatar comes back through
 * onActivityResult, which starts IconService with the file, lets the presenter save the path,
 * draws it with Glide and broadcasts "com.icon_change". The stored LOGIN_TYPE_LAST preference,
 * read fresh each time, decides whether the password rows appear, whether the phone row opens its
 * editor and what an empty phone number shows.
 */
package com.zenlavex.anxinyongdian.mvp.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalin.utils.PreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.presenter.UserInfoPresenter;
import com.zenlavex.anxinyongdian.mvp.service.IconService;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.views.IUserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserInfomationActivity extends BaseActivity implements IUserInfoView, View.OnClickListener {

    private Toolbar                toolbar;
    private TextView               userName;
    private TextView               userPhone;
    private TextView               userPswd;
    private TextView               userPswdLabel;
    private CircleImageView        userIcon;
    /**
     * Created at the end of initView; onClick and onActivityResult both call it, so they rely on
     * initView having run first.
     */
    private UserInfoPresenter      userInfoPresenter;
    private ImageView              setIcon;

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_userinfomation;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        userName = (TextView) findViewById(R.id.user_name_text);
        userPhone = (TextView) findViewById(R.id.user_iphone_text);
        userPswd = (TextView) findViewById(R.id.user_pswd_text);
        userPswdLabel = (TextView) findViewById(R.id.user_pswd_text_1);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        setIcon = (ImageView) findViewById(R.id.set_icon);
        // The password rows appear only when the stored last-login type is exactly 1; any other
        // value, including the default 0 when nothing is stored, hides both.
        if (PreferencesUtils.getInt(this, Constants.LOGIN_TYPE_LAST, 0)
                != 1) {
            userPswd.setVisibility(View.GONE);
            userPswdLabel.setVisibility(View.GONE);
        } else {
            userPswd.setVisibility(View.VISIBLE);
            userPswdLabel.setVisibility(View.VISIBLE);
        }

        setIcon.setOnClickListener(this);
        userName.setOnClickListener(this);
        userPhone.setOnClickListener(this);
        userPswd.setOnClickListener(this);
        userInfoPresenter = new UserInfoPresenter(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar)
                .transparentStatusBar()
                .statusBarDarkFont(true, 0.1f).init();
        initToolBar(toolbar, "修改资料", R.drawable.ic_back);

    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initBaseData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_icon:
                userInfoPresenter.choosePicture(view);
                break;
            case R.id.user_name_text:
                userInfoPresenter.settingName();
                break;
            case R.id.user_iphone_text:
                // The phone editor opens when the last-login type is 1, and otherwise only when
                // the phone row's trimmed text is non-empty.
                if (PreferencesUtils.getInt(this, Constants.LOGIN_TYPE_LAST, 0)
                        == 1
                        || (userPhone.getText().toString().trim() != null
                        && !"".equals(userPhone.getText().toString().trim()))) {
                    userInfoPresenter.settingPhone();
                }

                break;
            case R.id.user_pswd_text:
                userInfoPresenter.settingPsd();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request code 188 are handled; a cancelled pick arrives with
        // another result code and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188: {
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    if (selectList != null && selectList.size() > 0) {
                        LocalMedia media = selectList.get(0);
                        // The compressed path is the one uploaded, saved by the presenter and
                        // displayed, so all three steps refer to the same file.
                        String path = media.getCompressPath();
                        // 开启服务处理头像文件
                        Intent service = new Intent(this, IconService.class);
                        service.putExtra("fromFile", path);
                        service.putExtra("bucket", "userIconFile");
                        // The stored name is built from the cached user id, e.g. id 42 gives
                        // "42_head.jpg", so it is the same for every upload by that user.
                        service.putExtra("name", UserUtils.getUserCache(this).getUserId() + "_head.jpg");
                        startService(service);
                        // startService returns at once, so the presenter is handed the local path
                        // without waiting for the service to process the file.
                        userInfoPresenter.saveIcon(path);
                        // 显示用户头像
                        RequestOptions options = new RequestOptions();
                        // The tourist icon is shown both while the image loads and when loading
                        // fails.
                        options.placeholder(R.mipmap.icon_tourists);
                        options.error(R.mipmap.icon_tourists);
                        Glide.with(this)
                                .load(path)
                                .apply(options)
                                .into(userIcon);
                        // Unlike the broadcast in setUserName, this one carries the extra
                        // "com.icon_change_name_and_icon" set to 1.
                        Intent intent = new Intent("com.icon_change");
                        intent.putExtra("com.icon_change_name_and_icon", 1);
                        sendBroadcast(intent);
                    }
                }
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getUserName() {
        return userName.getText().toString().trim();
    }

    /**
     * 设置用户名
     *
     * @param name
     */
    @Override
    public void setUserName(String name) {
        userName.setText(name);
        // 发送资料变更广播
        if(name!=null&&!"".equals(name)){
            Intent intent = new Intent("com.icon_change");
            sendBroadcast(intent);
        }
    }

    @Override
    public String getPhoneNumber() {
        return userPhone.getText().toString().trim();
    }

    @Override
    public void setPhoneNumber(String number) {
        // This follows the same rule as the click check: with last-login type 1 the number is
        // shown as given, even if it is empty; otherwise a null or empty number is replaced by the
        // "未绑定手机号" placeholder.
        if (PreferencesUtils.getInt(this, Constants.LOGIN_TYPE_LAST, 0)
                == 1
                || (number != null && !"".equals(number))) {
            userPhone.setText(number);
        } else {
            userPhone.setText("未绑定手机号");
        }

    }


    @Override
    public void setUserIcon(String icon) {
        // 显示用户头像
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.icon_tourists);
        options.error(R.mipmap.icon_tourists);
        Glide.with(this)
                .load(icon)
                .apply(options)
                .into(userIcon);
    }
}
