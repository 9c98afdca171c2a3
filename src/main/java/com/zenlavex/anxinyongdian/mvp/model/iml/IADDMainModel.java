package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack4;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * Add-box screen: binding by share code, sorting a scanned code, and the boxes already bound.
 */
public interface IADDMainModel {
    void bindForShareCode(String shareCode, BaseCallBack callBack);

    void judgeQrCodeType(String qrcodeResult, BaseCallBack4 callBack);

    void getBindedDevices(LoginCallBack<List<BoxDevice>> callBack);
}
