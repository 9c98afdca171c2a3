/*
 * Binds AddCFragment's two text fields and its submit button from the layout and routes the
 * button's clicks to onViewClicked; reset nulls all three fields again.
 */
package com.zenlavex.anxinyongdian.mvp.activity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlavex.anxinyongdian.R;

public class AddCFragment$$ViewInjector<T extends com.zenlavex.anxinyongdian.mvp.activity.fragment.AddCFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.device_id, "field 'deviceId'");
        target.deviceId = finder.castView(view, R.id.device_id, "field 'deviceId'");
        view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
        target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
        // The field and the click handler share this lookup, so a layout missing subit fails here
        // with a message naming both.
        view = finder.findRequiredView(source, R.id.subit, "field 'subit' and method 'onViewClicked'");
        target.subit = finder.castView(view, R.id.subit, "field 'subit'");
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
     * After this, AddCFragment's TextWatcher sees deviceName as null and skips its hint update.
     */
    @Override public void reset(T target) {
        target.deviceId = null;
        target.deviceName = null;
        target.subit = null;
    }
}
