package com.zenlavex.anxinyongdian.mvp.utils;

import android.app.Activity;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.utils.ACUtils;
import com.luck.picture.lib.PictureSelector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the screens.
 */
public class Util {
    /**
     * Message for an error code of the bind and device calls.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case ACException.NO_LOGIN:
                return "请先登录";
            case ACException.INTERNET_ERROR:
                return "网络异常";
            case ACException.TIMEOUT:
                return "请求超时";
            case ACException.NO_WIFI_CONNECTED:
                return "请连接WiFi";
            case 3807:
                return "设备已被绑定";
            case 6007:
                return "设备ID不存在";
            default:
                return "操作失败(" + code + ")";
        }
    }

    /** Picks a picture from the gallery; the result comes to onActivityResult with request 188. */
    public static void choosePicture(Activity activity) {
        PictureSelector.create(activity).openGallery(188);
    }

    /** Takes a photo; the result comes to onActivityResult with request 188. */
    public static void takePhoto(Activity activity) {
        PictureSelector.create(activity).openCamera(188);
    }

    /** Uploads a local file to the cloud file store under bucket and name. */
    public static void upIcon(String bucket, String name, String fromFile, VoidCallback callback) {
        ACFileInfo fileInfo = new ACFileInfo(false, bucket, name);
        try (InputStream in = new FileInputStream(fromFile)) {
            fileInfo.setData(ACUtils.inToBytes(in));
        } catch (IOException e) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, e.toString()));
            return;
        }
        AC.fileMgr().uploadFile(fileInfo, null, callback);
    }
}
