/*
 * Shows one row per breaker from deviceSwitchStateAlls, pairing each with its live readings from
 * liveList matched by line id and device type. setInfoData and setLiveData each replace a list
 * whole and redraw every row. Each button gets a Click holding its tap type, a position that may
 * already be replaced by a negative block code, and the readings seen at bind time. Click turns
 * the tap into one ClickListener call that carries both current lists.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The breakers of a box: name, switch, locks, fault and live readings, one row each. A tap is
 * handed to the ClickListener with its type (the DeviceActivity codes 1001 to 1007) and the row;
 * a blocked switch reports position -1 (fault) or -2 (locked), a blocked remote lock -1 (local
 * lock on).
 */
public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.myViewHolder> {
    public static final int RENAME = 1001;
    public static final int LBSHIYAN = 1002;
    public static final int SWITCHOPEN = 1003;
    public static final int MORE = 1004;
    public static final int CLIOKLONG = 1005;
    public static final int GUZHANG = 1006;
    public static final int ONLINE = 1007;

    private LayoutInflater mInflater;
    private List<DeviceSwitchStateAll> deviceSwitchStateAlls = new ArrayList<>();
    private List<DeviceRunPara> liveList = new ArrayList<>();
    private long deviceId;
    private ClickListener clickListener;

    public DeviceInfoAdapter(Context context, List<DeviceSwitchStateAll> deviceSwitchStateAlls, long deviceId) {
        mInflater = LayoutInflater.from(context);
        // A null list keeps the empty default, so getItemCount starts at 0.
        if (deviceSwitchStateAlls != null) {
            this.deviceSwitchStateAlls = deviceSwitchStateAlls;
        }
        this.deviceId = deviceId;
    }

    public void setInfoData(List<DeviceSwitchStateAll> list) {
        // Replaces the list reference, not its contents; getItemCount answers 0 if the new list is
        // null.
        this.deviceSwitchStateAlls = list;
        notifyDataSetChanged();
    }

    public void setLiveData(List<DeviceRunPara> list) {
        this.liveList = list;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(mInflater.inflate(R.layout.device_line_item, parent, false));
    }

    /** The live readings of a row's breaker, or null before any arrive. */
    private DeviceRunPara live(DeviceSwitchStateAll row) {
        // A linear scan where the first reading with the same line id and device type wins, so two
        // breakers with the same line id but different types stay apart.
        for (DeviceRunPara para : liveList) {
            if (para.getLineId() == row.getLineId() && para.getDeviceType() == row.getDeviceType()) {
                return para;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        final DeviceSwitchStateAll row = deviceSwitchStateAlls.get(position);
        final DeviceRunPara para = live(row);
        holder.name.setText(row.getLineName() == null || row.getLineName().equals("") ? "线路" + row.getLineId() : row.getLineName());
        // The switch word is always present, then fault, local lock and remote lock are appended
        // in that order. For example, switch 1, work 0 and lock 1 give 合闸 故障 本地锁定.
        holder.state.setText((row.getSwitchState() == 1 ? "合闸" : "分闸")
                + (row.getWorkState() == 0 ? " 故障" : "")
                + (row.getLockState() == 1 ? " 本地锁定" : "")
                + (row.getRemotelockState() == 1 ? " 远程锁定" : ""));
        // Voltage is divided by 10 and current by 100, so voltage 2205, current 123 and power 271
        // read 220.5V 1.23A 271W. With no readings the text is empty.
        holder.reading.setText(para == null ? "" : String.format(Locale.CHINA, "%.1fV %.2fA %dW",
                para.getVoltage() / 10.0, para.getCurrent() / 100.0, para.getActivePower()));
        // The button offers the opposite action, so a closed breaker shows 分闸.
        holder.switchButton.setText(row.getSwitchState() == 1 ? "分闸" : "合闸");
        holder.lock.setText(row.getRemotelockState() == 1 ? "远程解锁" : "远程锁定");
        holder.fault.setVisibility(row.getWorkState() == 0 ? View.VISIBLE : View.GONE);
        holder.test.setVisibility(row.getDeviceType() == 0 ? View.VISIBLE : View.GONE);

        holder.name.setOnClickListener(new Click(RENAME, position, para));
        holder.test.setOnClickListener(new Click(LBSHIYAN, position, para));
        holder.more.setOnClickListener(new Click(MORE, position, para));
        holder.fault.setOnClickListener(new Click(GUZHANG, position, para));
        // A fault is checked before the locks, so a faulty and locked breaker reports -1, not -2.
        // Only a healthy, unlocked breaker passes its real position.
        holder.switchButton.setOnClickListener(new Click(SWITCHOPEN,
                row.getWorkState() == 0 ? -1 : row.getLockState() == 1 || row.getRemotelockState() == 1 ? -2 : position, para));
        // The remote lock button is blocked only by the local lock; a fault does not block it.
        holder.lock.setOnClickListener(new Click(CLIOKLONG, row.getLockState() == 1 ? -1 : position, para));
    }

    /** Hands a tap on; a breaker whose readings say it is offline answers ONLINE instead. */
    private class Click implements View.OnClickListener {
        private final int type;
        private final int position;
        private final DeviceRunPara para;

        Click(int type, int position, DeviceRunPara para) {
            this.type = type;
            this.position = position;
            this.para = para;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The readings captured at bind time decide this. A breaker with no readings yet
                // is never treated as offline, and MORE always goes through unchanged.
                boolean offline = para != null && para.getOnline() == 0 && type != MORE;
                clickListener.Click(deviceSwitchStateAlls, liveList, offline ? ONLINE : type, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return deviceSwitchStateAlls == null ? 0 : deviceSwitchStateAlls.size();
    }

    public interface ClickListener {
        void Click(List<DeviceSwitchStateAll> deviceSwitchStateAlls, List<DeviceRunPara> liveList, int clickType, int position);
    }

    class myViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView state;
        TextView reading;
        Button switchButton;
        Button lock;
        Button fault;
        Button test;
        Button more;

        public myViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.box_line_name);
            state = (TextView) itemView.findViewById(R.id.box_line_state);
            reading = (TextView) itemView.findViewById(R.id.box_line_reading);
            switchButton = (Button) itemView.findViewById(R.id.box_line_switch);
            lock = (Button) itemView.findViewById(R.id.box_line_lock);
            fault = (Button) itemView.findViewById(R.id.box_line_fault);
            test = (Button) itemView.findViewById(R.id.box_line_test);
            more = (Button) itemView.findViewById(R.id.box_line_more);
        }
    }
}
