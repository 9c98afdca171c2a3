/*
 * Binds AddBFragment's six annotated views from the inflated layout and wires the close and
 * connection buttons to the fragment's onViewClicked. reset clears the same six fields. inject
 * must run before any fragment code touches these fields, and after reset they are null again.
 */
package com.zenlavex.anxinyongdian.mvp.activity.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.widget.ClearEditText;

public class AddBFragment$$ViewInjector<T extends com.zenlavex.anxinyongdian.mvp.activity.fragment.AddBFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent, so a layout
        // without viewPager stops injection here instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.rl, "field 'rl'");
        target.rl = finder.castView(view, R.id.rl, "field 'rl'");
        view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
        target.close = finder.castView(view, R.id.close, "field 'close'");
        // The listener goes on the view just found, so close and connection both end up in one
        // onViewClicked, which tells them apart by view id. The debouncing base class swallows a
        // rapid second tap.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.wifi_name, "field 'wifiName'");
        target.wifiName = finder.castView(view, R.id.wifi_name, "field 'wifiName'");
        view = finder.findRequiredView(source, R.id.wifi_password, "field 'wifiPassword'");
        target.wifiPassword = finder.castView(view, R.id.wifi_password, "field 'wifiPassword'");
        view = finder.findRequiredView(source, R.id.connection, "field 'connection' and method 'onViewClicked'");
        target.connection = finder.castView(view, R.id.connection, "field 'connection'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
    }

    /**
     * Drops every view reference taken by inject, so the fragment stops holding views that are no
     * longer shown.
     */
    @Override public void reset(T target) {
        target.viewPager = null;
        target.rl = null;
        target.close = null;
        target.wifiName = null;
        target.wifiPassword = null;
        target.connection = null;
    }
}
