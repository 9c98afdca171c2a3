/*
 * Fills a RecyclerView with the users bound to one device; each row shows the name, the phone and
 * an icon chosen by user type. The list is held by reference, so remove and add also change the
 * caller's list. When the user id stored under "userid" belongs to an admin in that same list,
 * each row's unbind area opens a confirmation dialog. Confirming sends
 * CommandSet.unbindBoxWithUser and, on success, drops the row through remove.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.service.ACDeviceUser;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.widget.AlertDialogManager;

import java.util.List;

/**
 * 设备绑定用户显示列表
 */
public class DeviceBingUserListAdapter extends RecyclerView.Adapter<DeviceBingUserListAdapter.myViewHolder> {


    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<ACDeviceUser> acDeviceUsers;
    /**
     * User type value that marks an admin; onBindViewHolder also compares against it to pick the
     * row icon.
     */
    private static final long ADMIN = 1;

    //定义Adapter的构造方法，传入上下文与数据集合对象

    public DeviceBingUserListAdapter(Context context, List<ACDeviceUser> acDeviceUsers) {
        mInflater = LayoutInflater.from(context);//对mLayoutInflater进行实例化
        this.acDeviceUsers=acDeviceUsers;//混入数据源
    }

    //显示数据  这个方法用于将布局文件实例化为View对象
    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //显示的View为自定义的布局，即自定义的布局文件
       View view = mInflater.inflate(R.layout.device_bind_userlist_item,parent,false);
        //实例化自定义的ViewHolder 并将布局文件传过去
        return new myViewHolder(view);
    }

    // 绑定数据 BindViewHolder  这个方法用来对RecycleView 中的元素进行操作，让其指定的position显示指定的TextView

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        // getName and getPhone are called on every user without a check, so both must be non-null
        // for each entry.
        holder.mTextView_name.setText(acDeviceUsers.get(position).getName().trim());
        holder.mTextView_phone.setText(acDeviceUsers.get(position).getPhone().trim());
        if(acDeviceUsers.get(position).getUserType()==ADMIN){
            Drawable drawable= mInflater.getContext().getResources().getDrawable(R.mipmap.user_admin);
            holder.mTextView_phone.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }else {
            Drawable drawable= mInflater.getContext().getResources().getDrawable(R.mipmap.user_admin_false);
            holder.mTextView_phone.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            }

        // Admin status is worked out again by scanning the whole list on every bind; when it is
        // false, no listener is attached to the unbind area.
        if(isAdmin()){
            holder. mImageButton_unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context given to the constructor must be an Activity for this cast to
                    // succeed; the tip text inserts the row user's name into the
                    // devicss_long_unbind_tip2 format string.
                    AlertDialogManager.getInstance().setDialogTip((Activity) mInflater.getContext(), "解绑提示",
                            String.format(mInflater.getContext().getResources().getString(R.string.devicss_long_unbind_tip2),acDeviceUsers.get(position).getName()) , true,
                            "解绑", "取消", new AlertDialogManager.DialogClickCallback() {
                                @Override
                                public void OnClickPositiveButton(DialogInterface dialog, int which) {
                                    // position is the value captured when this row was bound, not
                                    // looked up again at confirm time.
                                    unBind(position);

                                }
                                @Override
                                public void OnClickNegativeButton(DialogInterface dialog, int which) {
                                }
                            });
                }
            });
        } else {
            holder.mImageButton_unbind.setOnClickListener(null); // a recycled row loses its old listener
        }
    }
    /**
     * 管理员才能做解绑操作
     */
    private boolean isAdmin(){
        // Returns true only if some entry matches the stored user id and also has type ADMIN; an
        // empty list gives false.
        for(ACDeviceUser user: acDeviceUsers){
            if(user.getUserId()== PreferencesUtils.getLong(mInflater.getContext(),"userid") && user.getUserType()==ADMIN){
                return true;
            }
        }
        return false;
    }

    /**
     * 解绑用户
     * @param position
     */
    private void unBind(final int position) {
        CommandSet.unbindBoxWithUser(acDeviceUsers.get(position).getUserId(), acDeviceUsers.get(position).getDeviceId(), new CommandCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean result) {
                Log.d("解绑用户","result :"+result);
                // Only the success path touches the list; on error the row stays and the error
                // code is shown in a toast.
                remove(position);
            }

            @Override
            public void onError(int code) {
                Toast.makeText(mInflater.getContext(), "发生错误:"+code, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //返回数据总数
    @Override
    public int getItemCount() {
        return acDeviceUsers.size();
    }
    //删除数据
    public void remove(int position){
        // A captured position at or beyond the current size is rejected with a toast asking for a
        // refresh, so List.remove is never called out of range.
        if(position<acDeviceUsers.size()){
            acDeviceUsers.remove(position);
            notifyItemRemoved(position);
            // The full refresh after the removal rebinds every row, so each listener captures its
            // shifted position.
            notifyDataSetChanged();
        }else {
            Toast.makeText(mInflater.getContext(), "当前列表显示内容已过期,请刷新列表后重试", Toast.LENGTH_SHORT).show();
        }

    }
    //添加数据
    public void add(ACDeviceUser deviceUser, int position) {
        // position must be between 0 and the current size inclusive, or List.add throws.
        acDeviceUsers.add(position, deviceUser);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }
    public void refresh(List<ACDeviceUser> acDeviceUsers){
        // The new list replaces the old one by reference and is not copied.
        this.acDeviceUsers=acDeviceUsers;
        notifyDataSetChanged();
    }
    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class myViewHolder extends RecyclerView.ViewHolder {
        TextView      mTextView_name;
        TextView      mTextView_phone;
        LinearLayout mImageButton_unbind;
        public myViewHolder(View itemView) {
            super(itemView);
            mTextView_name = (TextView) itemView.findViewById(R.id.user_name);
            mTextView_phone = (TextView) itemView.findViewById(R.id.user_phone);
            mImageButton_unbind=(LinearLayout) itemView.findViewById(R.id.user_unbind);

        }
    }

}
