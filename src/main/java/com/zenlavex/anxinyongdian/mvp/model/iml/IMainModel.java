package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.bradalin.cloudservice.PayloadCallback;
import com.zenlavex.anxinyongdian.mvp.bean.TotalEleInfo;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.QuerySentCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.RunningTotalCallBack;
import com.zenlavex.anxinyongdian.mvp.model.MainModel;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * The user's boxes, their live totals, the user's icon and logout.
 */
public interface IMainModel {
    void logOut(YYUserInfo yyUserInfo, BaseCallBack callBack);

    /** Address of the user's uploaded icon, or "" when there is none. */
    void downIcon(YYUserInfo yyUserInfo, PayloadCallback<String> callback);

    void saveIcon(YYUserInfo yyUserInfo, String path);

    void initData(LoginCallBack<List<BoxDevice>> callBack);

    /** Stops the running timer thread and makes a new one that fires callBack.onSuccess each round. */
    MainModel.myTimerThread toRun(Thread thread, int size, BaseCallBack callBack);

    /** Queries every box's live totals. */
    void time(List<BoxDevice> boxDevices, RunningTotalCallBack<TotalEleInfo> callBack, QuerySentCallBack sendCallBack);

    /** Queries the live totals of the box at position. */
    void timeLive(List<BoxDevice> boxDevices, int position, RunningTotalCallBack<TotalEleInfo> callBack, QuerySentCallBack sendCallBack);
}
