/*
 * Lists the main screen's boxes and adds each box's total readings as they arrive. Readings are
 * kept in a SparseArray by row position, so setBoxDevices clears them along with the list, and
 * setTotalEleInfo ignores positions past the list's end. A row without readings shows -- and a net
 * icon chosen for type -1, signal 0.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.bean.TotalEleInfo;
import com.zenlavex.anxinyongdian.mvp.utils.DeviceUtile;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's boxes: name, online state, live power and the box's network signal. A tap on a
 * row calls the ClickListener with the box.
 */
public class MainBoxAdapter extends RecyclerView.Adapter<MainBoxAdapter.myViewHolder> {

    public interface ClickListener {
        void Click(BoxDevice boxDevice, int position);
    }

    private LayoutInflater mInflater;
    private List<BoxDevice> boxDevices = new ArrayList<>();
    /**
     * Keyed by adapter position, not by box, so the readings only hold for the list they were
     * fetched for.
     */
    private SparseArray<TotalEleInfo> totalEleInfos = new SparseArray<>();
    private ClickListener clickListener;

    public MainBoxAdapter(Context context, ClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    public void setBoxDevices(List<BoxDevice> boxDevices) {
        this.boxDevices.clear();
        // Copies the given boxes into the adapter's own list, so later changes to the caller's
        // list are not shown until the next call.
        this.boxDevices.addAll(boxDevices);
        totalEleInfos.clear();
        notifyDataSetChanged();
    }

    public void setTotalEleInfo(int position, TotalEleInfo totalEleInfo) {
        if (position < boxDevices.size()) {
            totalEleInfos.put(position, totalEleInfo);
            // Redraws only this row, not the whole list.
            notifyItemChanged(position);
        }
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(mInflater.inflate(R.layout.main_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        final BoxDevice boxDevice = boxDevices.get(position);
        TotalEleInfo info = totalEleInfos.get(position);
        holder.name.setText(boxDevice.getName());
        holder.state.setText(boxDevice.getStatus() == 1 ? "在线" : "离线");
        // Power is shown as given, so 1500 becomes 1500 W.
        holder.power.setText(info == null ? "--" : info.getActivePower() + " W");
        holder.net.setImageResource(DeviceUtile.judgeResources(info == null ? -1 : info.getNetType(), info == null ? 0 : info.getSignal()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box and position are captured when the row is bound. The listener is called
                // without a null check, so the constructor needs a listener.
                clickListener.Click(boxDevice, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return boxDevices.size();
    }

    static class myViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView state;
        TextView power;
        ImageView net;

        myViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.box_name);
            state = (TextView) itemView.findViewById(R.id.box_state);
            power = (TextView) itemView.findViewById(R.id.box_power);
            net = (ImageView) itemView.findViewById(R.id.box_net);
        }
    }
}
