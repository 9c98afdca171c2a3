/*
 * Binds DeviceActivity's toolbar, refresh layout and device list to their views by id through
 * ButterKnife's Finder, and clears them again in reset. findRequiredView fails when an id is
 * missing from the layout, and castView converts each found view to its field's type.
 */
package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.zenlavex.anxinyongdian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DeviceActivity$$ViewInjector<T extends DeviceActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
        target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
        view = finder.findRequiredView(source, R.id.device_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.device_list, "field 'mRecyclerView'");
    }

    /**
     * reset nulls the same three fields that inject fills, so the activity stops holding its
     * views; the two methods must stay in step when a field is added.
     */
    @Override
    public void reset(T target) {
        target.toolbar = null;
        target.refreshLayout = null;
        target.mRecyclerView = null;
    }
}
