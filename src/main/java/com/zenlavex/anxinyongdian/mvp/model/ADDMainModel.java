/*
 * Binds a device by share code through the AC bind manager, sorts a scanned code into one of four
 * types, and fetches the user's bound boxes. Each method answers only through the callback it is
 * given. The share-code bind and the box lookup answer asynchronously, while the code check calls
 * back before it returns.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.QrCodeTypeCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IADDMainModel;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.ArrayList;
import java.util.List;

public class ADDMainModel implements IADDMainModel {

    @Override
    public void bindForShareCode(String shareCode, final BaseCallBack callBack) {
        AC.bindMgr().bindDeviceWithShareCode(shareCode, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice acUserDevice) {
                callBack.onSuccess();
            }

            @Override
            public void error(ACException e) {
                callBack.onFailure(e.getErrorCode());
            }
        });
    }

    @Override
    public void judgeQrCodeType(String qrcodeResult, QrCodeTypeCallBack callBack) {
        // The tests run in this order: "a#b" gives 1, "k=v" gives 2, text with neither separator
        // gives 3, and anything else, such as "a#b#c", gives 4. "a#b=c" gives 1 because the '#'
        // test comes first.
        if (qrcodeResult.split("#").length == 2) {
            callBack.back(1, qrcodeResult);
        } else if (qrcodeResult.split("=").length == 2) {
            callBack.back(2, qrcodeResult);
        } else if (qrcodeResult.split("#").length == 1
                && qrcodeResult.split("=").length == 1) {
            callBack.back(3, qrcodeResult);
        } else {
            callBack.back(4, qrcodeResult);
        }
    }

    @Override
    public void getBindedDevices(final LoginCallBack<List<BoxDevice>> callBack) {
        CommandSet.getBoxDevices(new CommandCallBack<List<BoxDevice>>() {
            @Override
            public void onSucceed(List<BoxDevice> result) {
                Log.e("配网", " CommandSet.getBoxDevices(onSucceed");
                callBack.onSuccess(result);
            }

            @Override
            public void onError(int error) {
                Log.e("配网", " CommandSet.getBoxDevices(onError");
                // A failed lookup is reported as success with an empty list, so callers never get
                // onFailure from this method.
                callBack.onSuccess(new ArrayList<BoxDevice>());
            }
        });
    }
}
