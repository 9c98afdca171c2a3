package com.zenlavex.anxinyongdian.mvp.views;

import android.view.View;

import com.zenlavex.anxinyongdian.mvp.bean.TotalEleInfo;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * The main screen: the user, the lock switch, the boxes (or the add view) and their live totals.
 */
public interface IMainView {
    void setUserNick(String name);

    void setUserIcon(String icon);

    void setSwitch(boolean state);

    /** 0 loading ended, 2 refresh ended. */
    void show(int code);

    View getADDView();

    View getDeviceListeView();

    /** index 1 first load, 2 refresh. */
    void initAdapter(List<BoxDevice> boxDevices, int index);

    /**
     * A box's live totals arrived: total is the electricity (0.1 kW·h) of the boxes that answered in
     * this round, position the box's index, totalNumber the number of boxes.
     */
    void runTotalEle(int total, int position, TotalEleInfo totalEleInfo, int totalNumber);

    /** The round of live queries has ended. */
    void runTotalEle();
}
