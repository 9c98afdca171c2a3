package com.zenlavex.anxinyongdian.mvp.views;

import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * The message screen: the user's boxes, each opening its messages.
 */
public interface IMessageDevsView {
    /** 1 loaded, 2 failed. */
    void show(int code);

    void initAdapter(List<BoxDevice> boxDevices);
}
