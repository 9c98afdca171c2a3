package com.zenlavex.anxinyongdian.mvp.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceSettingMainActivity;
import com.zenlavex.anxinyongdian.mvp.adapters.DeviceSetParaAdapter;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceSetParaBean;
import com.zenlavex.anxinyongdian.mvp.model.DevicesettingModel;
import com.zenlavex.anxinyongdian.mvp.utils.BeanUtile;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;

import java.util.List;

/**
 * The settings of one breaker (BeanUtile.getDeviceSetParaBean rows): a tap edits a row within its
 * BeanUtile range, save writes them all to the box (DevicesettingModel.settingPara).
 */
public class DeviceSetParaFragment extends Fragment {
    private static final String FAULT_ROW = "故障保护是否启用";
    private static final String[] FAULTS = {"过载保护", "短路保护", "过压保护", "欠压保护", "超温保护", "漏电保护", "限电量保护", "限功率保护"};

    private DeviceParamInfo mDeviceParamInfo;
    private long mNorms;
    private List<DeviceSetParaBean> rows;
    private DeviceSetParaAdapter adapter;

    public static DeviceSetParaFragment newInstance(DeviceParamInfo info, long norms) {
        DeviceSetParaFragment fragment = new DeviceSetParaFragment();
        Bundle args = new Bundle();
        args.putSerializable("DeviceParamInfo", info);
        args.putLong("Norms", norms);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_fragment_setting, container, false);
        mDeviceParamInfo = (DeviceParamInfo) getArguments().getSerializable("DeviceParamInfo");
        mNorms = getArguments().getLong("Norms");
        rows = BeanUtile.getDeviceSetParaBean(mDeviceParamInfo, getContext());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.box_setting_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceSetParaAdapter(this, rows);
        adapter.setClickListener(new DeviceSetParaAdapter.ClickListener() {
            @Override
            public void Click(int type, int position) {
                if (FAULT_ROW.equals(rows.get(position).getName())) {
                    editFaults(rows.get(position));
                } else {
                    editValue(rows.get(position));
                }
            }
        });
        list.setAdapter(adapter);
        view.findViewById(R.id.box_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** A number within the row's range: the load row by the breaker's rating, the others by BeanUtile's table. */
    private void editValue(final DeviceSetParaBean row) {
        final boolean energy = BeanUtile.getValueIn(getContext(), row.getName()) == 0;
        final boolean load = BeanUtile.getValueIn(getContext(), row.getName()) == 1;
        int index = BeanUtile.getIndex((int) mNorms);
        final int min = load ? BeanUtile.minValuesCurrent[index] : BeanUtile.getMaxOrMinValue(getContext(), row.getName(), false);
        final int max = load ? BeanUtile.maxValuesCurrent[index] : BeanUtile.getMaxOrMinValue(getContext(), row.getName(), true);
        final EditText editText = new EditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(energy ? String.valueOf((Long) row.getValue() / 10.0) : String.valueOf(row.getValue()));
        String hint = min + "~" + max + row.getUnits();
        if (load) {
            hint += "，线径不小于" + BeanUtile.getMaxOrMinValue(getContext(), row.getName(), mNorms) + "mm²";
        }
        new AlertDialog.Builder(getContext()).setTitle(row.getName()).setMessage(hint).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double value;
                        try {
                            value = Double.parseDouble(editText.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            toast("请输入数值");
                            return;
                        }
                        if (value < min || value > max) {
                            toast("请输入" + min + "~" + max + "之间的数值");
                            return;
                        }
                        row.setValue(energy ? Math.round(value * 10) : (long) value);
                        adapter.refresh(rows);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Turns each fault protection on or off; the row keeps them as a string of '1' and '0'. */
    private void editFaults(final DeviceSetParaBean row) {
        final char[] flags = row.getUnits().toCharArray();
        boolean[] checked = new boolean[FAULTS.length];
        for (int i = 0; i < FAULTS.length; i++) {
            checked[i] = i < flags.length && flags[i] == '1';
        }
        new AlertDialog.Builder(getContext()).setTitle(FAULT_ROW)
                .setMultiChoiceItems(FAULTS, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (which < flags.length) {
                            flags[which] = isChecked ? '1' : '0';
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        row.setUnits(new String(flags));
                        adapter.refresh(rows);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void save() {
        DeviceParamInfo info = BeanUtile.getDeviceParamInfo(getContext(), mDeviceParamInfo, rows);
        for (DeviceSetParaBean row : rows) {
            if (FAULT_ROW.equals(row.getName())) {
                info.setFaultsAct(row.getUnits());
            }
        }
        new DevicesettingModel().settingPara(info, new CommandCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean result) {
                toast("设置成功");
                if (getActivity() instanceof DeviceSettingMainActivity) {
                    ((DeviceSettingMainActivity) getActivity()).reload();
                }
            }

            @Override
            public void onError(int error) {
                toast("设置失败");
            }
        });
    }
}
