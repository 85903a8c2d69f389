/*
 * Pages through views the caller built in advance. Each view serves as its own page key, so
 * isViewFromObject is an identity check, and destroyItem only detaches the view while mViewList
 * keeps it for later reuse.
 */
package com.vallavex.hangjia.adapter.baikelib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 百科库首页的滑屏页面适配器，页面由调用者预先生成
 */
public class BaikeLibIndexViewPagerAdapter extends PagerAdapter {

    List<View> mViewList;

    public BaikeLibIndexViewPagerAdapter(Context context, List<View> views) {
        this.mViewList = views;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view can have only one parent, so it must not already be attached elsewhere when its
        // page is added.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
