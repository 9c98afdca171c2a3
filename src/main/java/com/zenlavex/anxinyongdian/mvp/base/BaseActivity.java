/*
 * Gives every screen a fixed startup order and shared helpers: one progress dialog, toasts,
 * keyboard hiding and a toolbar whose up button closes the screen. It also keeps the app lock in
 * two fields of MyApplication. startedScreens counts started screens across all activities, and
 * locked is set when that count falls to 0 and cleared by a correct password or when the lock is
 * off.
 */
package com.zenlavex.anxinyongdian.mvp.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;

/**
 * Base of the app's screens. onCreate sets the layout of setLayoutId(), then runs initView(),
 * initImmersionBar() and initBaseData() in that order. Screens whose openLock() is true ask for the
 * login password when the app comes back to the front while the main screen's lock switch is on.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created in initImmersionBar, so an override must call super first to have it.
     */
    protected ImmersionBar mImmersionBar;
    protected MaterialDialog materialDialog;
    private MaterialDialog progressDialog;
    private MaterialDialog lockDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        initView();
        initImmersionBar();
        initBaseData();
    }

    protected abstract int setLayoutId();

    protected abstract void initView();

    protected abstract void initBaseData();

    /** Whether this screen is covered by the app lock. */
    public abstract boolean openLock();

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    protected void initToolBar(Toolbar toolbar, String title, int navigationIcon) {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set after the up button is enabled, so this icon replaces the default arrow. Its taps
        // arrive as android.R.id.home in onOptionsItemSelected.
        toolbar.setNavigationIcon(navigationIcon);
    }

    /** The toolbar's up button closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication app = (MyApplication) getApplication();
        // When one screen opens another, the new screen starts before the old one stops, so the
        // count never reaches 0 while moving inside the app.
        app.startedScreens++;
        String password = PreferencesUtils.getString(this, "userpsw");
        // A screen with openLock() false leaves locked as it is, so the next covered screen to
        // start asks instead. Without the lock switch or a saved password, the lock is simply
        // cleared.
        if (app.locked && openLock()) {
            if (PreferencesUtils.getBoolean(this, "lockState", false) && password != null && !password.isEmpty()) {
                showLockDialog(password);
            } else {
                app.locked = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication app = (MyApplication) getApplication();
        if (--app.startedScreens <= 0) {
            // No screen of the app is on any more: the app went to the back.
            app.startedScreens = 0;
            app.locked = true;
        }
    }

    private void showLockDialog(final String password) {
        if (lockDialog != null && lockDialog.isShowing()) {
            return;
        }
        // Not cancelable and not auto-dismissed, so a wrong password only shows a toast and the
        // dialog stays. The typed text must equal the saved password exactly, with no trimming.
        lockDialog = new MaterialDialog.Builder(this)
                .title("已锁定")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input("请输入登录密码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (password.equals(input.toString())) {
                            ((MyApplication) getApplication()).locked = false;
                            dialog.dismiss();
                        } else {
                            showToast("密码错误");
                        }
                    }
                })
                .positiveText("解锁")
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    public void showProgressDialog(String msg) {
        // No dialog is shown on a finishing screen, and a visible one is reused with only its text
        // changed, so there is at most one per screen.
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setContent(msg);
            return;
        }
        progressDialog = new MaterialDialog.Builder(this)
                .content(msg)
                .progress(true, 0)
                .cancelable(true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onProgressDialogCancel();
                    }
                })
                .show();
    }

    /** Called when the user cancels the progress dialog (back key or a tap outside). */
    protected void onProgressDialogCancel() {
    }

    public void dissmissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void closeKeyboard() {
        // Uses the focused view's window token, so with no focused view nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away.
        dissmissProgressDialog();
        super.onDestroy();
    }
}
