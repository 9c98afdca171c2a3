package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.QrCodeTypeCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * Add-box screen: binding by share code, sorting a scanned code, and the boxes already bound.
 */
public interface IADDMainModel {
    void bindForShareCode(String shareCode, BaseCallBack callBack);

    void judgeQrCodeType(String qrcodeResult, QrCodeTypeCallBack callBack);

    void getBindedDevices(LoginCallBack<List<BoxDevice>> callBack);
}
