package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/**
 * Stand-in (not the real library) for SmartRefreshLayout's refresh layout interface: the members
 * the app calls.
 */
public interface RefreshLayout {
    ViewGroup getLayout();

    boolean isRefreshing();

    RefreshLayout finishRefresh();
}
