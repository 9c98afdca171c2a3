/*
 * Binds one box by its id in two steps: ADDMainModel fetches the user's bound boxes, and only when
 * none of them has this id does AddbModel bind it under the chosen name. The id and name are read
 * from the view once, at the start of bindDevice, and captured as finals for the callbacks. A
 * failure in either step shows the cloud's code, or 0 when only a message came back.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.ADDMainModel;
import com.zenlavex.anxinyongdian.mvp.model.AddbModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IADDMainModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IAddbModel;
import com.zenlavex.anxinyongdian.mvp.views.IAddCView;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * Binds the box whose id was typed or scanned, under the typed name or else the name hint (the
 * id's last 4 characters). Codes to the view: 3 empty id, 2 already bound, 1 bound, else the cloud's code.
 */
public class AddcPresenter {
    private IAddCView mAddCView;
    private IADDMainModel mADDMainModel;
    private IAddbModel mAddbModel;

    public AddcPresenter(IAddCView addCView) {
        this.mAddCView = addCView;
        mADDMainModel = new ADDMainModel();
        mAddbModel = new AddbModel();
    }

    public void bindDevice() {
        final String physicalDeviceId = mAddCView.getPhysicalDeviceId();
        // An empty id stops here, before any cloud call.
        if (physicalDeviceId.equals("")) {
            mAddCView.show(3);
            return;
        }
        // "ABCD1234" with no typed name gives "1234"; an id of 4 or fewer characters, such as
        // "AB12", is used whole.
        final String name = mAddCView.getName().equals("")
                ? (physicalDeviceId.length() <= 4 ? physicalDeviceId : physicalDeviceId.substring(physicalDeviceId.length() - 4))
                : mAddCView.getName();
        mADDMainModel.getBindedDevices(new LoginCallBack<List<BoxDevice>>() {
            @Override
            public void onSuccess(List<BoxDevice> boxDevices) {
                for (BoxDevice boxDevice : boxDevices) {
                    // Exact string match against each bound box; the first match ends the check
                    // with code 2.
                    if (physicalDeviceId.equals(boxDevice.getPhysicalDeviceId())) {
                        mAddCView.show(2);
                        return;
                    }
                }
                // Reached only when no bound box has this id.
                mAddbModel.bindDevice(physicalDeviceId, name, new BaseCallBack() {
                    @Override
                    public void onSuccess() {
                        mAddCView.show(1);
                    }

                    @Override
                    public void onFailure(int code) {
                        mAddCView.show(code);
                    }

                    @Override
                    public void onFailure(String msg) {
                        mAddCView.show(0);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                mAddCView.show(code);
            }

            @Override
            public void onFailure(String msg) {
                mAddCView.show(0);
            }
        });
    }
}
