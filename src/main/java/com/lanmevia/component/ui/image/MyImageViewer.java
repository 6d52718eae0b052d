/*
 * ViewPager whose pages are built on demand by an inner adapter. Each page is a fresh ImageView
 * that Picasso fills from the URL at its position. The ViewPager removes pages it no longer keeps
 * through destroyItem.
 */
package com.lanmevia.component.ui.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmevia.chargestation.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Image viewer: a ViewPager showing one image per page, loaded from the given URLs with Picasso.
 */
public class MyImageViewer extends ViewPager {

    /**
     * Starts empty, so getCount is 0 before initImages. initImages replaces it with the caller's
     * own list, without copying it.
     */
    private List<String> mUrls = new ArrayList<>();

    public MyImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置要显示的图片地址，从第一张开始显示
     */
    public void initImages(List<String> urls) {
        // A null list would make getCount throw.
        mUrls = urls;
        // A new adapter on each call drops the pages that were built for the old URLs.
        setAdapter(new ImageAdapter());
        setCurrentItem(0);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The load is asynchronous: the placeholder shows until the image arrives, and the
            // error drawable shows if the load fails.
            Picasso.with(container.getContext())
                    .load(mUrls.get(position))
                    .placeholder(R.drawable.ico_preimg_loading)
                    .error(R.drawable.ico_preimg_net_error)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the ImageView that instantiateItem returned, so it can be removed
            // directly.
            container.removeView((View) object);
        }
    }
}
