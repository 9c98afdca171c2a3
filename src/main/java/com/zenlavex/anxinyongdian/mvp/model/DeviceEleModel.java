/*
 * Loads a device's electricity figures for a day, month or year report. Unless the stored last
 * login type is 4, it sends the query through CommandSet and parses the returned object with the
 * JsonManager parser that reportType picks. With login type 4 it skips the query and returns
 * UtileTourists data for that report type. Every outcome reaches the callback as either onSuccess
 * or onFailure(0).
 */
package com.zenlavex.anxinyongdian.mvp.model;

import android.app.Activity;
import android.util.Log;

import com.bradalin.service.ACObject;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;
import com.zenlavex.anxinyongdian.entitys.JsonManager;
import com.zenlavex.anxinyongdian.mvp.callback.ResultCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDeviceEleModel;
import com.zenlavex.anxinyongdian.mvp.utils.UtileTourists;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;

public class DeviceEleModel implements IDeviceEleModel{
    @Override
    public void loadData(Activity activity,final String resultType, final long reportType, final DeviceParamInfo mDeviceParamInfo, long time, final ResultCallBack<DeviceEleCountInfoFace> callBack) {
        Log.e("查询用电情况","resutleType="+resultType+"::reportType="+reportType+":::mDeviceParamInfo="+mDeviceParamInfo+":::time"+time);
        // The preference is read with a default of 0, so an install with no stored login type
        // takes the query path.
        if(PreferencesUtils.getInt(activity,Constants.LOGIN_TYPE_LAST,0)!=4){
        CommandSet.queryDeviceEleCountInfo(resultType, mDeviceParamInfo.getPhysicalDeviceId(), mDeviceParamInfo.getDeviceId(), mDeviceParamInfo.getDeviceType(), mDeviceParamInfo.getLineId(), reportType, time, new CommandCallBack<ACObject>() {
            @Override
            public void onSucceed(ACObject result) {
                Log.e("查询用电情况","result="+result.toString());
                DeviceEleCountInfoFace mDeviceEleCountInfoFace = null;
                // reportType 0, 1 and 2 pick the day, month and year parser; any other value
                // leaves the result null.
                switch ((int) reportType) {
                    case 0:
                        mDeviceEleCountInfoFace = JsonManager.getInstance().getDeviceEleCountInfoDay(result.toString());
                        break;
                    case 1:
                        mDeviceEleCountInfoFace = JsonManager.getInstance().getDeviceEleCountInfoMonth(result.toString());
                        break;
                    case 2:
                        mDeviceEleCountInfoFace = JsonManager.getInstance().getDeviceEleCountInfoYear(result.toString());
                        break;
                    default:

                        break;
                }
                // A null result, from an unknown report type or from a parser that returns null,
                // is reported as a failure.
                if (mDeviceEleCountInfoFace != null) {
                    callBack.onSuccess(mDeviceEleCountInfoFace);
                } else {
                    callBack.onFailure(0);
                }
            }

            @Override
            public void onError(int error) {
                // The query's own error code is dropped, so the caller always sees 0.
                callBack.onFailure(0);
            }
        });
      }else{
            callBack.onSuccess(UtileTourists.getDeviceEleCountInfoFace((int) reportType));
        }
    }
}
