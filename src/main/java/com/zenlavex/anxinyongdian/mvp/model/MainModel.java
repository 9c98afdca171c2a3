/*
 * Loads the user's boxes, or the guest's sample boxes when the last login type is 4, and queries
 * each box for its live totals. toRun replaces any earlier timer with a daemon thread that fires
 * its callback once per interval. time() sends one query per box into a shared Round, which adds
 * up the answers, reports each one and then reports the end once every box has answered or failed.
 * timeLive runs the same path for a single box, downIcon and saveIcon handle the profile icon, and
 * logOut signs out of QQ before the account logout.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.entitys.DeviceInfoState;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.TotalEleInfo;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.QuerySentCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.RunningTotalCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IMainModel;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.utils.UtileTourists;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * The user's boxes (the guest's sample box in guest mode), their live totals polled by a timer
 * thread, the user's icon and logout.
 */
public class MainModel implements IMainModel {
    private BaseActivity activity;

    public MainModel(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Guest mode is read from the preferences on every call, so a change of login type takes
     * effect at the next call. downIcon, initData and query check it first and answer from sample
     * data.
     */
    private boolean isTourist() {
        return PreferencesUtils.getInt(activity, Constants.LOGIN_TYPE_LAST, 0) == 4;
    }

    @Override
    public void logOut(YYUserInfo yyUserInfo, BaseCallBack callBack) {
        // The QQ session is the application's, so a later QQ login signs in again.
        MyApplication.getmTencent().logout(activity);
        new LoginModel(activity).logOut(activity, yyUserInfo, callBack);
    }

    /**
     * The icon the profile screen uploads: bucket "userIconFile", name "<userId>_head.jpg". A missing
     * file gives "".
     */
    @Override
    public void downIcon(YYUserInfo yyUserInfo, final PayloadCallback<String> callback) {
        // A guest has no uploaded icon, so the answer is "" at once with no cloud call, the same
        // value a missing file gives.
        if (isTourist()) {
            callback.success("");
            return;
        }
        AC.fileMgr().getDownloadUrl(new ACFileInfo(false, "userIconFile", yyUserInfo.getUserId() + "_head.jpg"), 0,
                new PayloadCallback<String>() {
                    @Override
                    public void success(String url) {
                        // A null URL becomes "", so callers only need to test for an empty string.
                        callback.success(url == null ? "" : url);
                    }

                    @Override
                    public void error(ACException e) {
                        callback.error(e);
                    }
                });
    }

    @Override
    public void saveIcon(YYUserInfo yyUserInfo, String path) {
        // Only the local cache changes; UserInfoModel sees the new path after it reloads the
        // cache.
        yyUserInfo.setAvatarPath(path);
        UserUtils.saveUserCache(activity, yyUserInfo);
    }

    @Override
    public void initData(final LoginCallBack<List<BoxDevice>> callBack) {
        // For a guest the sample list is delivered synchronously, before initData returns. A real
        // list arrives later through CommandSet's callback.
        if (isTourist()) {
            callBack.onSuccess(UtileTourists.getBoxDevices());
            return;
        }
        CommandSet.getBoxDevices(new CommandCallBack<List<BoxDevice>>() {
            @Override
            public void onSucceed(List<BoxDevice> result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(int error) {
                callBack.onFailure(error);
            }
        });
    }

    /**
     * Returns the new timer without starting it, so the caller must call start(). For example, 3
     * boxes give 5000 + 3000 = 8000 ms between rounds.
     */
    @Override
    public myTimerThread toRun(Thread thread, int size, BaseCallBack callBack) {
        // An earlier timer is stopped first, so it doesn't keep firing beside the new one. A
        // myTimerThread is closed, and any other thread is only interrupted.
        if (thread instanceof myTimerThread) {
            ((myTimerThread) thread).close();
        }
        if (thread != null) {
            thread.interrupt();
        }
        // One round a few seconds apart, a second more for each box.
        return new myTimerThread(5000L + 1000L * size, callBack);
    }

    @Override
    public void time(List<BoxDevice> boxDevices, RunningTotalCallBack<TotalEleInfo> callBack, QuerySentCallBack sendCallBack) {
        // waiting and totalNumber both start at the box count, so the end is reported only after
        // every box has answered or failed. With an empty list no answer ever comes, and the end
        // is never reported.
        Round round = new Round(boxDevices.size(), boxDevices.size(), callBack);
        for (int i = 0; i < boxDevices.size(); i++) {
            query(boxDevices.get(i), i, round, sendCallBack);
        }
    }

    @Override
    public void timeLive(List<BoxDevice> boxDevices, int position, RunningTotalCallBack<TotalEleInfo> callBack, QuerySentCallBack sendCallBack) {
        // The round waits for one answer but reports the whole list's size as totalNumber, so the
        // running total covers only this box.
        query(boxDevices.get(position), position, new Round(1, boxDevices.size(), callBack), sendCallBack);
    }

    private void query(final BoxDevice boxDevice, final int position, final Round round, QuerySentCallBack sendCallBack) {
        // The box's id is reported before anything is sent, and also in guest mode, where no query
        // goes out.
        sendCallBack.back(boxDevice.getDeviceId());
        if (isTourist()) {
            // Guest totals add up the sample run parameters. Each electricity value is divided by
            // 10 with integer division before it is added, so a sample of 1239 adds 123, and the
            // box reports net type 1 and signal 100.
            long ele = 0, power = 0;
            for (DeviceRunPara para : UtileTourists.getDeviceRunPara(activity)) {
                ele += para.getTotalElectricityQuan() / 10;
                power += para.getActivePower();
            }
            round.answer(position, new TotalEleInfo(boxDevice.getDeviceId(), 1, 100, ele, power));
            return;
        }
        // Real answers arrive asynchronously and in any order, which is why Round.answer is
        // synchronized.
        CommandSet.queryDeviceInfo(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), new CommandCallBack<DeviceInfoState>() {
            @Override
            public void onSucceed(DeviceInfoState result) {
                round.answer(position, new TotalEleInfo(boxDevice.getDeviceId(), result.getNetType(), result.getSignal(),
                        result.getTotalElectricityQuan(), result.getActivePower()));
            }

            @Override
            public void onError(int error) {
                // A failed box is passed as null. It adds nothing and gets no per-box report, but
                // it still counts down the round so the end can be reported.
                round.answer(position, null);
            }
        });
    }

    /** One round of queries: sums the answers and reports the end once every box has answered. */
    private static class Round {
        private final RunningTotalCallBack<TotalEleInfo> callBack;
        private final int totalNumber;
        /**
         * The number of answers still due; it drops by one per answer, whether the answer
         * succeeded or failed.
         */
        private int waiting;
        private int total;

        Round(int waiting, int totalNumber, RunningTotalCallBack<TotalEleInfo> callBack) {
            this.waiting = waiting;
            this.totalNumber = totalNumber;
            this.callBack = callBack;
        }

        /**
         * With two boxes answering 100 and then 250, the reported totals are 100 and then 350, and
         * the second answer brings waiting to 0 and fires the end. Because the test is <= 0, any
         * answer after that fires the end again.
         */
        synchronized void answer(int position, TotalEleInfo info) {
            if (info != null) {
                total += info.getTotalElectricityQuan();
                callBack.onSuccess(info, total, position, totalNumber);
            }
            if (--waiting <= 0) {
                callBack.onSuccess();
            }
        }
    }

    /** Fires callBack.onSuccess once a round until close() is called or the thread is interrupted. */
    public static class myTimerThread extends Thread {
        private final long interval;
        private final BaseCallBack callBack;
        /**
         * volatile, so a close() called from another thread is seen by the loop in run().
         */
        private volatile boolean running = true;

        myTimerThread(long interval, BaseCallBack callBack) {
            this.interval = interval;
            this.callBack = callBack;
            // A daemon thread does not keep the process alive on its own.
            setDaemon(true);
        }

        @Override
        public void run() {
            // The first callback fires as soon as the thread starts, then once after each sleep.
            // An interrupt during the sleep ends run at once.
            while (running) {
                callBack.onSuccess();
                try {
                    sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void close() {
            // The flag stops the loop at its next check and the interrupt cuts a sleep short, so
            // the thread ends within one callback.
            running = false;
            interrupt();
        }
    }
}
