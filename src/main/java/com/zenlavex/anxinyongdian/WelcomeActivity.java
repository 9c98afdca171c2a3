/*
 * Decides at app start whether to open the main device screen or the login screen. The choice
 * depends on the last login type saved in preferences and, for phone logins, on the cloud user
 * profile. Each path starts a myThread with AUTOLOGIN or LOGIN, which waits out a minimum delay
 * and posts that choice to a Handler. The handler stores the choice in nextScreen and starts the
 * logo animation. When the animation ends, its listener reads nextScreen, opens the next activity
 * and finishes this one.
 */
package com.zenlavex.anxinyongdian;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.widget.FixedTextureVideoView;
import com.zenlavex.anxinyongdian.mvp.widget.LogoView;
import com.zenlavex.anxinyongdian.utils.CheckNetConnection;
import com.umeng.message.UTrack;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as LOGIN and is replaced only by the handler. Any unexpected value falls through to
     * the login screen in both switch statements.
     */
    private int nextScreen = LOGIN;
    private final static int AUTOLOGIN = 1;
    private final static int LOGIN = 2;
    private ACAccountMgr acaccountMgr;
    private ACBindMgr acBindMgr;
    private String profilePhoneMacId, profileState, devIdShort;
    private LogoView logoview;


    public static int versionCode = 0;
    public static String versionName = "";

    /**
     * Only timeEnd gets an initial value here. timeStart is set in startByLastLogin, and the
     * worker thread overwrites timeEnd before comparing them.
     */
    long timeStart, timeEnd = System.currentTimeMillis();
    private FrameLayout fl;
    private FixedTextureVideoView videoView;
    private String uri;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acaccountMgr = MyApplication.getACAccountManager();
        acBindMgr = MyApplication.getACBindMgr();
        getASVersionName();

        // Runs after both managers are fetched, because the phone, QQ and Weixin paths call
        // acaccountMgr.
        startByLastLogin();

        Log.d("软件版本号", "versionCode=" + versionCode + ":versionName=" + versionName);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        logoview = (LogoView) findViewById(R.id.logoview);
        logoview.setOnAnimatorListener(new LogoView.OnAnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                switch (nextScreen) {
                    case AUTOLOGIN:
                        // Writes the cached user's id under "userid" only when it differs from the
                        // saved value.
                        if (PreferencesUtils.getLong(WelcomeActivity.this, "userid") != UserUtils.getUserCache(WelcomeActivity.this).getUserId()) {
                            PreferencesUtils.putLong(WelcomeActivity.this, "userid", UserUtils.getUserCache(WelcomeActivity.this).getUserId());
                        }
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        // Finishing removes the welcome screen from the back stack, so Back from
                        // the next screen does not return here.
                        WelcomeActivity.this.finish();
                        break;
                    case LOGIN:
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        WelcomeActivity.this.finish();
                        break;
                    default:
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        WelcomeActivity.this.finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void initBaseData() {

    }

    @Override
    public boolean openLock() {
        return false;
    }

    public void getASVersionName() {
        // The version values are fixed constants, and onCreate only logs them.
        versionCode = 4;
        versionName = "1.0.3";
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Never called. onClick dereferences videoView, so a click before this runs would throw.
     */
    private void initVideoView() {
        fl = (FrameLayout) findViewById(R.id.fl);
        videoView = (FixedTextureVideoView) findViewById(R.id.vv_text);
        Button musicButton = (Button) findViewById(R.id.bt_music);
        musicButton.setOnClickListener(this);
        // Points at the raw resource mylove in this package; the completion listener reuses this
        // URI.
        uri = "android.resource://" + getPackageName() + "/" + R.raw.mylove;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the same URI is reloaded and started again, in addition to
                // setLooping in the prepared listener.
                videoView.setVideoURI(Uri.parse(uri));
                videoView.start();
            }
        });
    }


    private void startByLastLogin() {
        timeStart = System.currentTimeMillis();
        // A missing preference reads as 0. Type 0 goes straight to login and 4 straight to
        // auto-login. Type 1 checks the cloud profile, while 2 and 3 check only the local login
        // state. Any other value starts no thread, so no message arrives, no animation runs and
        // the screen stays.
        int loginType = PreferencesUtils.getInt(this, Constants.LOGIN_TYPE_LAST, 0);
        switch (loginType) {
            case 0:
                new myThread(LOGIN).start();
                break;
            case 1:
                phone();
                break;
            case 2:
                QQ();
                break;
            case 3:
                Weixin();
                break;
            case 4:
                new myThread(AUTOLOGIN).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_music) {
            videoView.pause();
            // The AUTOLOGIN case checks isLogin again, so a user logged out since the choice still
            // gets the login screen.
            switch (nextScreen) {
                case AUTOLOGIN:
                    if (MyApplication.getACAccountManager().isLogin()) {
                        startActivity(new Intent(this, MainActivity.class));
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                    break;
                case LOGIN:
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                default:
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
            }
            finish();
        }
    }

    public void phone() {
        // 由设备信息字段长度拼出的伪设备ID
        devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        // On success, the profile's "phoneMacId" and "state" decide whether the session is kept.
        // Any error while fetching the profile falls back to the login screen.
        acaccountMgr.getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject acObject) {
                profilePhoneMacId = acObject.getString("phoneMacId");
                profileState = acObject.getString("state");
                // 判断网络是否存在
                boolean isInternetPresent = new CheckNetConnection(getApplicationContext()).isConnectingToInternet();
                // Without a connection, the user sees a toast and is sent to login even when a
                // session exists.
                if (!isInternetPresent) {
                    Toast.makeText(WelcomeActivity.this, R.string.link_failed, Toast.LENGTH_SHORT).show();

                    new myThread(LOGIN).start();

                } else {
                    //已登陆
                    if (acaccountMgr.isLogin()) {
                        // A profile state of "0" logs the user out. The null check keeps the
                        // equals call from throwing.
                        if (profileState != null && !profileState.equals("") && profileState.equals("0")) {
                            MyApplication.getACAccountManager().logout();
                            // The LOGIN thread starts only inside the alias-deletion callback,
                            // whatever isSuccess is, so navigation waits for that call to report
                            // back.
                            MyApplication.getPushAgent().deleteAlias(String.valueOf(UserUtils.getUserCache(WelcomeActivity.this).getUserId()), "ablecloud", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean isSuccess, String message) {
                                    new myThread(LOGIN).start();
                                }
                            });
                        } else if (TextUtils.equals(profilePhoneMacId, devIdShort)) {

                            new myThread(AUTOLOGIN).start();
                        } else {
                            // A session bound to a different device id is ended the same way as
                            // the state "0" case.
                            MyApplication.getACAccountManager().logout();
                            MyApplication.getPushAgent().deleteAlias(String.valueOf(UserUtils.getUserCache(WelcomeActivity.this).getUserId()), "ablecloud", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean isSuccess, String message) {
                                    new myThread(LOGIN).start();
                                }
                            });
                        }

                    } else {
                        new myThread(LOGIN).start();
                    }

                }


            }

            @Override
            public void error(ACException e) {
                new myThread(LOGIN).start();
            }
        });
    }

    public void QQ() {
        // QQ and Weixin logins depend only on the local isLogin flag, with no profile check.
        if (acaccountMgr.isLogin()) {
            new myThread(AUTOLOGIN).start();
        } else {
            new myThread(LOGIN).start();
        }
    }

    public void Weixin() {
        if (acaccountMgr.isLogin()) {
            new myThread(AUTOLOGIN).start();
        } else {
            new myThread(LOGIN).start();
        }
    }


    /**
     * Carries the chosen screen and delays posting it until at least 10 ms have passed since
     * timeStart. For example, 3 ms elapsed gives a 7 ms sleep, while a slow profile fetch gives
     * none.
     */
    class myThread extends Thread {
        int screen;

        myThread(int screen) {
            this.screen = screen;
        }

        @Override
        public void run() {
            super.run();
            timeEnd = System.currentTimeMillis();
            if ((timeEnd - timeStart) < 10) {
                try {
                    sleep(10 - (timeEnd - timeStart));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The choice goes back through the handler because it leads to work on logoview.
            Message msg = new Message();
            msg.what = screen;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that builds the
     * activity, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // nextScreen is set before the animation starts, because onAnimationEnd reads it to
            // decide where to go.
            nextScreen = msg.what;
            // When this animation ends, the listener set in initView performs the navigation.
            logoview.startAnim(1500, 1000, 1000);
        }
    };
}
