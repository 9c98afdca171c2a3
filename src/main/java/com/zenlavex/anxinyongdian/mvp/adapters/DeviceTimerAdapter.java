/*
 * Shows a device's timer entries; each row's operation, state, cycle, time and switch icon are
 * worked out by TimerTaskUtils from its DeviceTimerBean. The adapter keeps its own copy of the
 * entries, filled by the constructor and replaced by setInfoData. A tap on the switch button or on
 * the row body calls the shared ClickListener with the bean, the holder and BUTTONCLICK or
 * TOSETTING, and leaves any follow-up to the listener.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;
import com.zenlavex.anxinyongdian.mvp.utils.TimerTaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 计时设置 Adapter
 */
public class DeviceTimerAdapter extends RecyclerView.Adapter<DeviceTimerAdapter.myViewHolder> {

    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    /**
     * This list is never reassigned; the constructor and setInfoData clear and refill it, so later
     * changes to a passed-in list do not reach the adapter.
     */
    private List<DeviceTimerBean> mDeviceTimerBeans = new ArrayList<>();
    private ClickListener clickListener = null;

    /**
     * Option values passed to ClickListener.Click: BUTTONCLICK for the switch button, TOSETTING
     * for the row body.
     */
    public static final int BUTTONCLICK = 1;
    public static final int TOSETTING = 2;

    //定义Adapter的构造方法，传入上下文与数据集合对象
    public DeviceTimerAdapter(Context context, List<DeviceTimerBean> mDeviceTimerBeans) {
        mInflater = LayoutInflater.from(context);//对mLayoutInflater进行实例化
        // A null list leaves the adapter empty instead of failing.
        if (mDeviceTimerBeans != null) {
            this.mDeviceTimerBeans.clear();
            this.mDeviceTimerBeans.addAll(mDeviceTimerBeans);
        }
    }

    //显示数据  这个方法用于将布局文件实例化为View对象
    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //显示的View为自定义的布局，即自定义的布局文件
        View view = mInflater.inflate(R.layout.timer_item, parent, false);
        //实例化自定义的ViewHolder 并将布局文件传过去
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, final int position) {
        Log.e("onBindViewHolder设置", "" + position);
        holder.caozuo.setText(TimerTaskUtils.getCaozuo(mDeviceTimerBeans.get(position)));
        holder.zhuangtai.setText(TimerTaskUtils.getZhuangtai(mDeviceTimerBeans.get(position)));
        holder.zhouqi.setText(TimerTaskUtils.getZhouqi(mDeviceTimerBeans.get(position)));
        holder.shijian.setText(TimerTaskUtils.getShijian(mDeviceTimerBeans.get(position)));
        holder.switchIcon.setBackgroundResource(TimerTaskUtils.getButtonResourceId(mDeviceTimerBeans.get(position)));
        // Both labels are set on every bind, because holders are reused and would otherwise keep
        // the previous row's visibility.
        if (TimerTaskUtils.getButtonState(mDeviceTimerBeans.get(position))) {
            holder.off.setVisibility(View.GONE);
            holder.on.setVisibility(View.VISIBLE);
        } else {
            holder.off.setVisibility(View.VISIBLE);
            holder.on.setVisibility(View.GONE);
        }
        // Both listeners capture the bind-time position and holder, and they need setClickListener
        // to have been called first.
        holder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.Click(mDeviceTimerBeans.get(position), holder, BUTTONCLICK);
            }
        });
        holder.timertosetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.Click(mDeviceTimerBeans.get(position), holder, TOSETTING);
            }
        });
    }


    //返回数据总数
    @Override
    public int getItemCount() {
        return mDeviceTimerBeans.size();
    }

    public void setInfoData(List<DeviceTimerBean> list) {
        this.mDeviceTimerBeans.clear();
        // list must not be null here, since addAll throws on null; an empty list clears all rows.
        this.mDeviceTimerBeans.addAll(list);
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void Click(DeviceTimerBean deviceTimerBean, myViewHolder holder, int option);
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    public class myViewHolder extends RecyclerView.ViewHolder {
        TextView  caozuo;
        TextView  zhuangtai;
        TextView  zhouqi;
        TextView  shijian;
        LinearLayout timertosetting;
        TextView  off;
        TextView  on;
        ImageButton switchIcon;
        Button switchButton;

        public myViewHolder(View itemView) {
            super(itemView);
            caozuo = (TextView) itemView.findViewById(R.id.device_timer_caozuo);
            zhuangtai = (TextView) itemView.findViewById(R.id.device_timer_zhuangtai);
            zhouqi = (TextView) itemView.findViewById(R.id.device_timer_zhouqi);
            shijian = (TextView) itemView.findViewById(R.id.device_timer_shijian);
            off = (TextView) itemView.findViewById(R.id.device_f_off);
            on = (TextView) itemView.findViewById(R.id.device_f_no);
            switchIcon = (ImageButton) itemView.findViewById(R.id.device_f_open);
            switchButton = (Button) itemView.findViewById(R.id.device_f_switch);
            timertosetting = (LinearLayout) itemView.findViewById(R.id.timer_tosetting);
        }
    }
}
