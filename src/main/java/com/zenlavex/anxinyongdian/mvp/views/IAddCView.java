package com.zenlavex.anxinyongdian.mvp.views;

/**
 * Bind-by-id page. show codes: 1 bound, 2 already bound, 3 empty id, 6007 unknown id, others an error code.
 */
public interface IAddCView {
    void show(int code);

    String getPhysicalDeviceId();

    void setPhysicalDeviceId(String physicalDeviceId);

    String getName();

    void setName(String name);
}
