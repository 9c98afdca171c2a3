/*
 * Registers itself on the pager and, on each scroll step, sets the elevation and optional scale of
 * the two cards in view, taken from the adapter's CardView slots. transformPage, onPageSelected
 * and onPageScrollStateChanged do nothing, so all the effect comes from onPageScrolled.
 */
package com.zenlavex.anxinyongdian.mvp.adapters;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Raises and, with scaling on, enlarges the card in front while the pager scrolls between cards.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private static final float SCALE = 0.1f;
    private ViewPager mViewPager;
    private CardAdapter mAdapter;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
        if (mAdapter.getCount() > 0) {
            CardView current = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (current != null) {
                current.animate().scaleX(enable ? 1 + SCALE : 1).scaleY(enable ? 1 + SCALE : 1);
            }
        }
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page and positionOffset is how far the next one has come in. For
        // example, offset 0.25 gives the left card front 0.75 and scale 1.075, and the next card
        // front 0.25 and scale 1.025.
        if (position + 1 > mAdapter.getCount()) {
            return;
        }
        float base = mAdapter.getBaseElevation();
        setCard(mAdapter.getCardViewAt(position), base, 1 - positionOffset);
        if (position + 1 < mAdapter.getCount()) {
            setCard(mAdapter.getCardViewAt(position + 1), base, positionOffset);
        }
    }

    private void setCard(CardView card, float base, float front) {
        if (card != null) {
            if (mScalingEnabled) {
                card.setScaleX(1 + SCALE * front);
                card.setScaleY(1 + SCALE * front);
            }
            // front 0 gives the base elevation and front 1 gives base times MAX_ELEVATION_FACTOR,
            // linear in between.
            card.setCardElevation(base + base * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * front);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
