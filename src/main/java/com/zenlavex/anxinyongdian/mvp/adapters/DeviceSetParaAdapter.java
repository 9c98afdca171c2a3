/*
 * Lists a fragment's device parameters as name and value rows, and reports a tap on any row to a
 * ClickListener as (0, position). The list is read by reference; refresh and setInfoData both swap
 * in a new list and redraw every row. The fragment supplies the inflater's context in the
 * constructor.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceSetParaBean;

import java.util.List;

/**
 * Description:  设备参数列表Adapter
 */
public class DeviceSetParaAdapter extends RecyclerView.Adapter<DeviceSetParaAdapter.myViewHolder> {

    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<DeviceSetParaBean> parameterMes;
    private Fragment fragment;
    private ClickListener clickListener = null;

    public static final int REQUEST_CODE_ELE_ACTIVITY  = 1;
    public static final int REQUEST_CODE_CAP_ACTIVITY  = 2;
    public static final int REQUEST_CODE_ITE_ACTIVITY  = 3;

    //定义Adapter的构造方法，传入上下文与数据集合对象
    public DeviceSetParaAdapter(Fragment fragment, List<DeviceSetParaBean> parameterMes) {

        this.fragment = fragment;
        mInflater = LayoutInflater.from(fragment.getContext());//对mLayoutInflater进行实例化
        this.parameterMes = parameterMes;//混入数据源
    }

    public void refresh(List<DeviceSetParaBean> parameterMes) {
        // The caller's list is kept as is and not copied.
        this.parameterMes = parameterMes;//混入数据源
        notifyDataSetChanged();
    }

    //显示数据  这个方法用于将布局文件实例化为View对象
    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //显示的View为自定义的布局，即自定义的布局文件
        View view = mInflater.inflate(R.layout.device_para_setting_list_item, parent, false);
        //实例化自定义的ViewHolder 并将布局文件传过去
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        // 判读是否是开关
        if ("故障保护是否启用".equals(parameterMes.get(position).getName())) {
            holder.device_para.setText("");

            // 限定电能 要Long除10.0 显示
        } else if ("限定电能".equals(parameterMes.get(position).getName())) {
            // For "限定电能" the value must be a Long, or the cast throws; it is divided by 10.0, e.g.
            // 1234 shows as "123.4" followed by the units.
            holder.device_para.setText(((Long) parameterMes.get(position).getValue()) / 10.0 + parameterMes.get(position).getUnits());
        } else {
            // Other values are joined to their units by string concatenation, e.g. value 220 with
            // units "V" shows "220V".
            holder.device_para.setText(parameterMes.get(position).getValue() + parameterMes.get(position).getUnits());
        }
        //显示参数名
        holder.device_para_name.setText(parameterMes.get(position).getName());
        // 设置点击事件
        holder.device_para_setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClickListener must be called before any row is tapped, because the listener
                // is used directly; the type argument is always 0 here.
                clickListener.Click(0, position);
            }
        });
    }


    //返回数据总数
    @Override
    public int getItemCount() {
        return parameterMes.size();
    }

    public void setInfoData(List<DeviceSetParaBean> list) {
        this.parameterMes = list;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void Click(int type, int position);
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class myViewHolder extends RecyclerView.ViewHolder {
        TextView device_para_name;
        TextView device_para;
        LinearLayout device_para_setting_ll;

        public myViewHolder(View itemView) {
            super(itemView);
            device_para_name = (TextView) itemView.findViewById(R.id.device_para_name);
            device_para = (TextView) itemView.findViewById(R.id.device_para);
            device_para_setting_ll = (LinearLayout) itemView.findViewById(R.id.device_para_setting_ll);
        }
    }
}
