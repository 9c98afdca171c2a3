/*
 * Loads the cached user when constructed and again on reloadUserInfo, and serves its name, phone
 * and icon. Each setting method builds a dialog with up to three fields. Its OK button shows a
 * progress dialog and makes one cloud account call with a Done callback. Done hides the progress
 * dialog and, on success, applies the change to the in-memory user, saves it and calls back. On
 * failure only an error toast is shown.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.model.iml.IUserInfoModel;
import com.zenlavex.anxinyongdian.mvp.utils.TimeCountUtil;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.utils.Util;

/**
 * The cached user (UserUtils) and the dialogs that change name, phone and password through the
 * cloud account; the cache is updated after the cloud accepts a change.
 */
public class UserInfoModel implements IUserInfoModel {
    private BaseActivity context;
    /**
     * An in-memory copy that every accepted change edits before it is saved. Changes that another
     * screen makes to the cache are seen only after reloadUserInfo.
     */
    private YYUserInfo yyUserInfo;

    public interface UserInfoCallBack {
        void back();
    }

    public UserInfoModel(BaseActivity context) {
        this.context = context;
        // The cache is loaded at once, so the getters can be used right after construction.
        reloadUserInfo();
    }

    @Override
    public void reloadUserInfo() {
        yyUserInfo = UserUtils.getUserCache(context);
    }

    @Override
    public String getUserName() {
        return yyUserInfo.getUserName();
    }

    @Override
    public String getUserPhone() {
        return yyUserInfo.getUserPhone();
    }

    @Override
    public String getUserIcon() {
        // An uploaded avatar wins. thirdPath is returned only when avatarPath is null or "".
        return yyUserInfo.getAvatarPath() == null || "".equals(yyUserInfo.getAvatarPath()) ? yyUserInfo.getThirdPath() : yyUserInfo.getAvatarPath();
    }

    @Override
    public void saveIcon(String path) {
        // No cloud call is made; the path is stored in the cache as given.
        yyUserInfo.setAvatarPath(path);
        UserUtils.saveUserCache(context, yyUserInfo);
    }

    @Override
    public void settingName(final UserInfoCallBack callBack) {
        // Only the first field is shown, filled with the current name. The trimmed text is sent as
        // it is, even when it is empty.
        final View view = dialogView("昵称", null, null);
        final EditText name = (EditText) view.findViewById(R.id.dialog_edit_1);
        name.setText(yyUserInfo.getUserName());
        showDialog("修改昵称", view, new Runnable() {
            @Override
            public void run() {
                final String newName = name.getText().toString().trim();
                AC.accountMgr().changeNickName(newName, new Done(callBack) {
                    @Override
                    void save() {
                        // save runs only after the cloud accepts the name, so a rejected change
                        // leaves the cache as it was.
                        yyUserInfo.setUserName(newName);
                    }
                });
            }
        });
    }

    @Override
    public void settingPhone(final UserInfoCallBack callBack) {
        final View view = dialogView("新手机号", "验证码", "登录密码");
        final EditText phone = (EditText) view.findViewById(R.id.dialog_edit_1);
        final EditText code = (EditText) view.findViewById(R.id.dialog_edit_2);
        final EditText password = (EditText) view.findViewById(R.id.dialog_edit_3);
        final Button sendCode = (Button) view.findViewById(R.id.dialog_code);
        // The code button is made visible only in this dialog; the other dialogs leave it
        // untouched.
        sendCode.setVisibility(View.VISIBLE);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 60 s countdown, ticking every 1 s on the button, starts before the request
                // and runs whatever the result is. The phone is read at click time, so the code
                // goes to whatever number is typed at that moment.
                new TimeCountUtil(sendCode, 60000, 1000).start();
                AC.accountMgr().sendVerifyCode(phone.getText().toString().trim(), 1, new VoidCallback() {
                    @Override
                    public void success() {
                        context.showToast("验证码已发送");
                    }

                    @Override
                    public void error(ACException e) {
                        context.showToast(Util.getErrorMessage(e.getErrorCode()));
                    }
                });
            }
        });
        showDialog("修改手机号", view, new Runnable() {
            @Override
            public void run() {
                final String newPhone = phone.getText().toString().trim();
                // The call takes the phone, then the password, then the code, which is not the
                // order of the dialog's fields, where the code comes second.
                AC.accountMgr().changePhone(newPhone, password.getText().toString().trim(), code.getText().toString().trim(), new Done(callBack) {
                    @Override
                    void save() {
                        yyUserInfo.setUserPhone(newPhone);
                        // Only for login type 1 does the cached account follow the new phone;
                        // other login types keep their account.
                        if (PreferencesUtils.getInt(context, Constants.LOGIN_TYPE_LAST, 0) == 1) {
                            yyUserInfo.setUserAccount(newPhone); // a phone sign-in's account is its phone
                        }
                    }
                });
            }
        });
    }

    @Override
    public void settingPsd(final UserInfoCallBack callBack) {
        final View view = dialogView("原密码", "新密码", null);
        final EditText oldPsd = (EditText) view.findViewById(R.id.dialog_edit_1);
        final EditText newPsd = (EditText) view.findViewById(R.id.dialog_edit_2);
        // Both fields mask their input. The old password is only sent to the cloud, and only the
        // new one reaches the cache.
        oldPsd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPsd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showDialog("修改密码", view, new Runnable() {
            @Override
            public void run() {
                final String psd = newPsd.getText().toString().trim();
                AC.accountMgr().changePassword(oldPsd.getText().toString().trim(), psd, new Done(callBack) {
                    @Override
                    void save() {
                        yyUserInfo.setUserPsd(psd);
                    }
                });
            }
        });
    }

    /** The dialog's fields with these hints; a null hint hides its field. */
    private View dialogView(String hint1, String hint2, String hint3) {
        // The view is inflated anew for each dialog, so no text carries over from one dialog to
        // the next.
        View view = View.inflate(context, R.layout.userinfo_dialog, null);
        String[] hints = {hint1, hint2, hint3};
        int[] ids = {R.id.dialog_edit_1, R.id.dialog_edit_2, R.id.dialog_edit_3};
        for (int i = 0; i < ids.length; i++) {
            EditText editText = (EditText) view.findViewById(ids[i]);
            editText.setHint(hints[i]);
            // For example, settingPsd passes ("原密码", "新密码", null), which hides the third field.
            editText.setVisibility(hints[i] == null ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    /**
     * The cancel button has a null listener, so it only closes the dialog.
     */
    private void showDialog(String title, View view, final Runnable ok) {
        new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown here and hidden only by Done, so every ok
                        // Runnable must end in a cloud call that is given a Done.
                        context.showProgressDialog("提交中");
                        ok.run();
                    }
                }).show();
    }

    /** Cloud reply to a change: on success stores the changed cache and calls back. */
    private abstract class Done extends VoidCallback {
        /**
         * May be null; success checks it before calling back.
         */
        private UserInfoCallBack callBack;

        Done(UserInfoCallBack callBack) {
            this.callBack = callBack;
        }

        abstract void save();

        @Override
        public void success() {
            // The progress dialog is hidden first on both paths, so it closes whatever the result.
            context.dissmissProgressDialog();
            // The change is applied before the cache is saved; in the other order the cache would
            // receive the old values.
            save();
            UserUtils.saveUserCache(context, yyUserInfo);
            context.showToast("修改成功");
            if (callBack != null) {
                callBack.back();
            }
        }

        @Override
        public void error(ACException e) {
            context.dissmissProgressDialog();
            // On failure neither the in-memory user nor the cache is changed, and callBack is not
            // called.
            context.showToast(Util.getErrorMessage(e.getErrorCode()));
        }
    }
}
