/*
 * Routes the add-box screen's input through ADDMainModel. A share code is bound at once. A scanned
 * string is first classified by the model, and its type picks the path: share codes are cut out
 * and fed back into bindForShareCode, and box ids are cut out or taken whole and handed to the
 * view's toBindId. Outcomes reach the view only as show codes: 1 bound, 0 a failure with only a
 * message, 4 an unrecognised scan, otherwise the cloud's failure code.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.QrCodeTypeCallBack;
import com.zenlavex.anxinyongdian.mvp.model.ADDMainModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IADDMainModel;
import com.zenlavex.anxinyongdian.mvp.views.IADDMainView;

/**
 * Add-box screen: binding by share code and acting on a scanned code by its kind
 * (1 "x#code" a share code, 2 "x=id" and 3 a bare id a box id, 4 unknown).
 */
public class ADDMainPresenter {
    private IADDMainView mADDMainView;
    private IADDMainModel mADDMainModel;

    public ADDMainPresenter(IADDMainView addMainView) {
        this.mADDMainView = addMainView;
        mADDMainModel = new ADDMainModel();
    }

    public void bindForShareCode(String shareCode) {
        mADDMainModel.bindForShareCode(shareCode, new BaseCallBack() {
            @Override
            public void onSuccess() {
                mADDMainView.show(1);
            }

            @Override
            public void onFailure(int code) {
                mADDMainView.show(code);
            }

            @Override
            public void onFailure(String msg) {
                mADDMainView.show(0);
            }
        });
    }

    public void judgeQrCodeType(String qrcodeResult) {
        mADDMainModel.judgeQrCodeType(qrcodeResult, new QrCodeTypeCallBack() {
            @Override
            public void back(int type, String qrcode) {
                switch (type) {
                    case 1:
                        // Keeps the text after the first '#' up to any next '#': "box#A1B2" gives
                        // "A1B2".
                        bindForShareCode(qrcode.split("#")[1]);
                        break;
                    case 2:
                        // The same cut at '=': "id=9F3C21" gives "9F3C21".
                        mADDMainView.toBindId(qrcode.split("=")[1]);
                        break;
                    case 3:
                        mADDMainView.toBindId(qrcode);
                        break;
                    default:
                        mADDMainView.show(4);
                        break;
                }
            }
        });
    }
}
