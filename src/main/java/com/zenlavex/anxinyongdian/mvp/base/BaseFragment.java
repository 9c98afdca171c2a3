/*
 * Gives fragments a fixed view setup and visibility callbacks that work with pager-style
 * setUserVisibleHint calls. viewCreated lets lazyLoad and unLazyLoad run only while the view
 * exists, so a hint that arrives before onCreateView is answered by the check at its end. The
 * dialog, toast and keyboard helpers pass through to a host BaseActivity and do nothing otherwise.
 */
package com.zenlavex.anxinyongdian.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. onCreateView inflates setLayoutId(), injects the views through the
 * fragment's $$ViewInjector, then runs initView() and initBaseData(). lazyLoad() runs when the
 * fragment is shown (also right after its view is made while visible), unLazyLoad() when it is hidden.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(setLayoutId(), container, false);
        ButterKnife.inject(this, rootView);
        initView();
        initBaseData();
        // Set only after initView and initBaseData, so a load never sees views that are not set
        // up.
        viewCreated = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (isVisibleToUser) {
                lazyLoad();
            } else {
                unLazyLoad();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so later hints reach neither lazyLoad nor unLazyLoad.
        viewCreated = false;
        super.onDestroyView();
        // Drops the injected views held by the fragment.
        ButterKnife.reset(this);
    }

    protected abstract int setLayoutId();

    protected abstract void initView();

    protected abstract void initBaseData();

    protected abstract void lazyLoad();

    protected abstract void unLazyLoad();

    public void showProgressDialog(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(msg);
        }
    }

    public void dissmissProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dissmissProgressDialog();
        }
    }

    public void showToast(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showToast(msg);
        }
    }

    public void closeKeyboard() {
        if (getActivity() != null && rootView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the root view's token, so the keyboard is hidden even when nothing in the
            // fragment has focus.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
}
