/*
 * Backs a ViewPager of device cards for binding. mData holds the boxes and mViews holds a CardView
 * slot per box at the same index. Each slot is filled in instantiateItem and emptied in
 * destroyItem, so getCardViewAt is null for pages that are not live. ShadowTransformer reads the
 * slots and the shared base elevation through the CardAdapter interface.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per box found by provisioning: its id, its state (bound name, or another product) and a
 * bind button that hands the box and its card to MyBack.
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {
    private List<CardView> mViews = new ArrayList<>();
    private List<YYCanBindDevice> mData = new ArrayList<>();
    private float mBaseElevation;
    private MyBack myBack;

    public interface MyBack {
        void callBack(YYCanBindDevice item, View view);
    }

    public CardPagerAdapter(MyBack myBack) {
        this.myBack = myBack;
    }

    public void addCardItem(YYCanBindDevice item) {
        // A null slot keeps mViews the same length as mData until the page is made.
        mViews.add(null);
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the card's root view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.addb_card_item, container, false);
        container.addView(view);
        final YYCanBindDevice item = mData.get(position);
        ((TextView) view.findViewById(R.id.device_id)).setText(item.getPhysicalDeviceId());
        TextView state = (TextView) view.findViewById(R.id.mce);
        Button button = (Button) view.findViewById(R.id.button);
        // State 1 is checked before the sub-domain, so a bound box shows its bound name and a
        // disabled button whatever its product. Only an unbound box of the boxes' sub-domain can
        // be bound.
        if (item.getState() == 1) {
            state.setText(item.getName());
            button.setText("已被绑定");
            button.setEnabled(false);
        } else if (item.getSubDomainId() != 6562) { // the boxes' sub-domain, as AddbModel sorts them
            state.setText("其他产品");
            button.setText("不可绑定");
            button.setEnabled(false);
        } else {
            state.setText("未绑定");
            button.setText("可以绑定");
            button.setEnabled(true);
        }
        // The listener is set in every case, but a disabled button delivers no clicks, so only the
        // bindable case reaches MyBack.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBack.callBack(item, view);
            }
        });
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // Taken once, from the first inflated card, so every card shares one base and a maximum of
        // base times MAX_ELEVATION_FACTOR.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }
}
