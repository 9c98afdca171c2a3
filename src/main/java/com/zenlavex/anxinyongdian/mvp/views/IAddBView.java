package com.zenlavex.anxinyongdian.mvp.views;

import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;

import java.util.List;

/**
 * Wi-Fi provisioning page: the Wi-Fi name and password, the boxes found, and result codes.
 */
public interface IAddBView {
    void show(int code);

    void initDevices(List<YYCanBindDevice> devices);

    String getName();

    void setName(String name);

    String getPassword();
}
