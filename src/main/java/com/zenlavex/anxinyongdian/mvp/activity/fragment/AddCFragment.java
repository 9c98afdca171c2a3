/*
 * Binds a device by its physical ID. The user types the ID or receives it from a QR scan through
 * back, optionally names the device, and submit asks AddcPresenter to bind; the outcome comes back
 * through show. While the ID changes, the name field's hint shows the ID's last four characters.
 * show always dismisses the progress dialog that submit opened.
 */
package com.zenlavex.anxinyongdian.mvp.activity.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.base.BaseFragment;
import com.zenlavex.anxinyongdian.mvp.callback.QrCodeTypeCallBack;
import com.zenlavex.anxinyongdian.mvp.presenter.AddcPresenter;
import com.zenlavex.anxinyongdian.mvp.utils.Util;
import com.zenlavex.anxinyongdian.mvp.views.IAddCView;

public class AddCFragment extends BaseFragment implements IAddCView, QrCodeTypeCallBack {


    @InjectView(R.id.device_id)
    EditText deviceId;
    @InjectView(R.id.device_name)
    EditText deviceName;
    @InjectView(R.id.subit)
    Button subit;
    private AddcPresenter mAddcPresenter;
    /**
     * Trimmed copy of the latest ID text, refreshed on each change.
     */
    private CharSequence typedId;

    @Override
    protected int setLayoutId() {
        return R.layout.addc_fragment;
    }

    @Override
    protected void initView() {
        mAddcPresenter = new AddcPresenter(this);
    }

    @Override
    protected void initBaseData() {
        deviceId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hint rule: an ID of 1 to 4 characters is shown whole, an empty ID shows
                // "device", and longer IDs show their last four characters, so "ABCDEF12" gives
                // "EF12".
                typedId = s.toString().trim();
                if (deviceName != null) {
                    deviceName.setHint(typedId.length() <= 4 && typedId.length() > 0 ? typedId : typedId.length() == 0 ? "device" : typedId.toString().substring(typedId.length() - 4, typedId.length()));
                    deviceName.setHintTextColor(0xff888888);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void lazyLoad() {

    }



    @Override
    public void onStop() {
        super.onStop();
        closeKeyboard();
    }

    @Override
    protected void unLazyLoad() {

    }

    @Override
    public void show(int code) {
        dissmissProgressDialog();
        // Code 1 is success: a toast, the same icon-change broadcast that AddBFragment sends, then
        // finish. Codes 6007, 2 and 3 get fixed messages for an unknown ID, an already bound
        // device and an empty ID, and any other code is looked up through Util.getErrorMessage.
        switch (code) {
            case 1:
                showToast("绑定成功");
                Intent intent = new Intent("com.icon_change");
                intent.putExtra("com.icon_change_name_and_icon", 2);
                getActivity().sendBroadcast(intent);
                getActivity().finish();
                break;
            case 6007:
                showToast("设备ID不存在");
                break;
            case 2:
                showToast("已绑定过");
                break;
            case 3:
                showToast("设备ID为空");
                break;
            default:
                showToast(Util.getErrorMessage(code));
                break;
        }
    }

    @Override
    public String getPhysicalDeviceId() {
        return deviceId.getText().toString().trim();
    }

    @Override
    public void setPhysicalDeviceId(String physicalDeviceId) {
        deviceId.setText(physicalDeviceId);
    }

    @Override
    public String getName() {
        return deviceName.getText().toString().trim();
    }

    @Override
    public void setName(String name) {
        deviceName.setText(name);

        // The text is set whether or not name is null. A non-null name also drives the hint with
        // the same last-four rule, so "Kitchen" gives "chen" and a blank name gives an empty hint.
        if (name != null) {
            deviceName.setText(name);
            deviceName.setHint(name.trim().length() <= 4 ? name.trim() : name.trim().substring(name.trim().length() - 4, name.trim().length()));
            deviceName.setHintTextColor(0xff888888);
        }


    }

    @Override
    public void back(int code, String result) {
            // The code is ignored: whatever the scan returns is written into the ID field, which
            // also fires the TextWatcher and refreshes the name hint.
            deviceId.setText(result);
    }


    @OnClick(R.id.subit)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.subit:
                showProgressDialog("绑定中");
                // mAddcPresenter must already exist here, since it is created only in initView.
                mAddcPresenter.bindDevice();
                break;
        }
    }
}
