package com.zenlavex.anxinyongdian.mvp.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradalin.cloudservice.AC;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.presenter.UserGroupPresenter;
import com.zenlavex.anxinyongdian.mvp.views.IUserGroupView;

import java.util.List;

/**
 * Feedback: text, contact phone and a picture, kept as a draft between visits until it is sent.
 */
public class FeedbackActivity extends BaseActivity implements IUserGroupView, View.OnClickListener {
    private Toolbar toolbar;
    private EditText content;
    private EditText phone;
    private ImageView picture;
    private String path = "";
    private boolean sent;
    private UserGroupPresenter mUserGroupPresenter;

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_feedback;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        content = (EditText) findViewById(R.id.feedback_content);
        phone = (EditText) findViewById(R.id.feedback_phone);
        picture = (ImageView) findViewById(R.id.feedback_picture);
        picture.setOnClickListener(this);
        findViewById(R.id.subit).setOnClickListener(this);
        mUserGroupPresenter = new UserGroupPresenter(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, "意见反馈", R.drawable.ic_back);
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
        if (view.getId() == R.id.feedback_picture) {
            mUserGroupPresenter.choosePicture(view);
        } else {
            showProgressDialog("提交中");
            mUserGroupPresenter.submit(AC.feedbackMgr());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                setPath(selectList.get(0).getCompressPath());
                mUserGroupPresenter.save(path);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is kept for the next visit, unless it was just sent (and so cleared).
        if (!sent) {
            mUserGroupPresenter.save(path);
        }
    }

    @Override
    public String getGroupContext() {
        return content.getText().toString().trim();
    }

    @Override
    public void setGroupContext(String groupContext) {
        content.setText(groupContext);
    }

    @Override
    public String getContactPhone() {
        return phone.getText().toString().trim();
    }

    @Override
    public void setContactPhone(String contactPhone) {
        phone.setText(contactPhone);
    }

    @Override
    public void setPath(String path) {
        this.path = path;
        if (path != null && !"".equals(path)) {
            Glide.with(this).load(path).into(picture);
        }
    }

    @Override
    public void show(int code) {
        dissmissProgressDialog();
        switch (code) {
            case 1:
                sent = true;
                showToast("反馈已提交");
                finish();
                break;
            case 2:
                showToast("提交失败,请重试");
                break;
            case 3:
                showToast("反馈内容不能少于5个字");
                break;
            case 4:
                showToast("请填写联系电话");
                break;
            case 5:
                showToast("请添加图片");
                break;
        }
    }
}
