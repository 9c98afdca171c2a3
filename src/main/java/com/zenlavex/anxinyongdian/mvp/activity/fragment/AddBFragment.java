/*
 * Drives the Wi-Fi pairing screen. The user enters a network name and password and taps
 * connection, and AddbPresenter does the pairing, reporting back through show with a code or
 * through initDevices with the devices that can be bound. Those devices become cards in a
 * ViewPager inside rl. Tapping a card's button binds that device through the same presenter, and
 * success broadcasts an icon-change intent and finishes the activity. mAddbPresenter is assigned
 * only in initView and is used by onDestroyView, onViewClicked and the card callback, so all of
 * them depend on initView having run first.
 */
package com.zenlavex.anxinyongdian.mvp.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bradalin.service.ACException;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.adapters.CardPagerAdapter;
import com.zenlavex.anxinyongdian.mvp.adapters.ShadowTransformer;
import com.zenlavex.anxinyongdian.mvp.base.BaseFragment;
import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.presenter.AddbPresenter;
import com.zenlavex.anxinyongdian.mvp.utils.Util;
import com.zenlavex.anxinyongdian.mvp.views.IAddBView;
import com.zenlavex.anxinyongdian.mvp.widget.ClearEditText;

import java.util.List;

public class AddBFragment extends BaseFragment implements IAddBView {

    @InjectView(R.id.viewPager)
    ViewPager viewPager;
    @InjectView(R.id.rl)
    RelativeLayout rl;
    @InjectView(R.id.close)
    ImageView close;
    @InjectView(R.id.wifi_name)
    EditText wifiName;
    @InjectView(R.id.wifi_password)
    ClearEditText wifiPassword;
    @InjectView(R.id.connection)
    Button connection;
    /**
     * Scales and shades cards while paging; scaling is switched on only once initDevices has
     * loaded cards.
     */
    private ShadowTransformer mTransformer;
    private CardPagerAdapter mCardPagerAdapter;
    private AddbPresenter mAddbPresenter;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter together with the view, so pairing does not continue after this
        // screen's views are gone.
        mAddbPresenter.stop();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.addb_fragment;
    }

    @Override
    protected void initView() {
        // The clear icon doubles as the show/hide toggle, so its state must match the current
        // input type (TYPE_TEXT_VARIATION_VISIBLE_PASSWORD when shown).
        if (wifiPassword.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {  //不可见
            wifiPassword.setClearIcon(false);
        } else {//可见
            wifiPassword.setClearIcon(true);
        }
        wifiPassword.setClearTextListener(new ClearEditText.ClickListener() {
            @Override
            public void Click() {
                // Toggles between visible and hidden input; the two branches must stay
                // symmetric or the icon and the text visibility drift apart.
                if (wifiPassword.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    wifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    wifiPassword.setClearIcon(true);
                } else {
                    wifiPassword.setInputType(225);
                    wifiPassword.setClearIcon(false);
                }
                // Puts the caret back at the end of the trimmed text after the input type changes;
                // for "abc12" that is position 5.
                wifiPassword.setSelection(wifiPassword.getText().toString().trim().length());
            }

            @Override
            public void afterClick() {

            }
        });
        mAddbPresenter = new AddbPresenter(this);
        // Each card's button reports its device and its card view here; the view is kept so the
        // result handlers can update that card's own button.
        mCardPagerAdapter = new CardPagerAdapter(new CardPagerAdapter.MyBack() {
            @Override
            public void callBack(final YYCanBindDevice item, final View view) {
                showProgressDialog("绑定");
                mAddbPresenter.bindDevice(item.getPhysicalDeviceId(), 0, new BaseCallBack() {
                    @Override
                    public void onSuccess() {
                        dissmissProgressDialog();
                        // Sends the same action and extra value 2 that AddCFragment sends after a
                        // successful bind.
                        Intent intent = new Intent("com.icon_change");
                        intent.putExtra("com.icon_change_name_and_icon", 2);

                        getActivity().sendBroadcast(intent);
                        showToast("绑定成功");
                        Button button = (Button) view.findViewById(R.id.button);
                        button.setText("已被绑定");
                        button.setEnabled(false);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(int code) {
                        dissmissProgressDialog();
                        showToast("绑定失败");
                        // Failure restores the card's button to its bindable label and enabled
                        // state, then shows a second toast with the message looked up for the
                        // code.
                        Button button = (Button) view.findViewById(R.id.button);
                        button.setText("可以绑定");
                        button.setEnabled(true);
                        showToast(Util.getErrorMessage(code));
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        });


        mTransformer = new ShadowTransformer(viewPager, mCardPagerAdapter);
        viewPager.setAdapter(mCardPagerAdapter);
        viewPager.setPageTransformer(false, mTransformer);
        // Keeps up to three pages on each side of the current one built, so nearby cards are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);

    }

    @Override
    protected void initBaseData() {

    }

    @Override
    protected void lazyLoad() {
        // If a network name is already filled in, for example through setName, the password field
        // gets focus; otherwise the name field does. In either field the caret goes to the length
        // of the trimmed text.
        if (wifiPassword != null && wifiName != null && !wifiName.getText().toString().trim().equals("")) {
            wifiPassword.setSelection(wifiPassword.getText().toString().trim().length());
            wifiPassword.requestFocus();
        } else {
            wifiName.setSelection(wifiName.getText().toString().trim().length());
            wifiName.requestFocus();
        }

    }

    @Override
    protected void unLazyLoad() {

    }


    @Override
    public void onStop() {
        super.onStop();
        closeKeyboard();
    }


    @OnClick({R.id.close, R.id.connection})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close:
                // Closing stops the presenter and hides the card panel that initDevices revealed.
                mAddbPresenter.stop();
                rl.setVisibility(View.GONE);
                break;
            case R.id.connection:
                // This dialog stays up until show posts message 1 or initDevices runs, since both
                // dismiss it.
                showProgressDialog("配网");
                mAddbPresenter.connection();

                break;
        }
    }

    /**
     * Created with the fragment and bound to that thread's looper, so codes passed to show are
     * handled there, along with the dialog dismissal and the toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dissmissProgressDialog();
            }
            switch (msg.what) {
                // Codes 0, NO_WIFI_CONNECTED and TIMEOUT all get the same prompt to check that the
                // box is in pairing mode; other codes show nothing.
                case 0:
                    showToast("请查看电箱是否处于配网状态");
                    break;
                case ACException.NO_WIFI_CONNECTED:
                    showToast("请查看电箱是否处于配网状态");
                    break;
                case ACException.TIMEOUT:
                    showToast("请查看电箱是否处于配网状态");
                    break;
            }

        }
    };

    @Override
    public void show(int code) {
        // Always posts 1 first so the dialog is dismissed, then the code itself; if code is 1 the
        // dismiss simply runs twice.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(code);
    }

    @Override
    public void initDevices(List<YYCanBindDevice> canBindDevices) {
        // Dismisses the pairing dialog, adds one card per device in list order, then turns on card
        // scaling and reveals rl. An empty list still reveals rl, with no cards.
        dissmissProgressDialog();
        for (YYCanBindDevice yyCanBindDevice : canBindDevices) {
            mCardPagerAdapter.addCardItem(yyCanBindDevice);
        }
        mTransformer.enableScaling(true);
        rl.setVisibility(View.VISIBLE);
    }

    @Override
    public String getName() {
        // Trimmed, so a name typed with a trailing space is read without it.
        return wifiName.getText().toString().trim();
    }

    @Override
    public void setName(String name) {
        // A non-blank name set here makes lazyLoad focus the password field instead of the name
        // field.
        wifiName.setText(name);
    }

    @Override
    public String getPassword() {
        return wifiPassword.getText().toString(); // exactly as typed: spaces belong to it
    }

}
