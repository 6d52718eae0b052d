/*
 * Runs the onboarding pager: four inflated page views are held in a fixed list, served by an inner
 * adapter and paired with four indicator dots. As the pager scrolls, each reported position is
 * mapped to a dot index, and scrolledChange swaps the highlighted drawable while mLastChecked
 * tracks the lit dot. The button on the last page opens MainActivity and finishes this screen.
 * initView must build the dots and pages before the adapter and listener, since those read fields
 * set in the earlier steps.
 */
package com.lanmevia.chargestation.activity.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class ActivityGuidePage extends Activity {

    private ViewPager mViewPager;
    private Context mContext;

    private View mFirstView;
    private View mSecondView;
    private View mThirdView;
    private View mFourthView;
    /**
     * Indicator dots in page order, so indexes 0 to 3 line up with pager positions 0 to 3.
     */
    private ImageView[] mImageViewList;

    /**
     * Page constants used only to map pager positions to dot indexes in onPageScrolled.
     */
    private static final int FIRST_PAGE = 1;
    private static final int SECOND_PAGE = 2;
    private static final int THIRD_PAGE = 3;
    private static final int ZERO_PAGE = 0;

    /**
     * Index of the dot currently drawn as selected; it starts at 0 to match the first page shown.
     */
    private int mLastChecked = 0;

    private GuidePageAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        initView();
    }

    private void initView() {
        mContext = this;
        initImageView();
        initPagerView();
        initAdapter();
        viewPageSetting();
    }

    private void initImageView() {
        mImageViewList = new ImageView[4];
        mImageViewList[0] = (ImageView) findViewById(R.id.first);
        mImageViewList[1] = (ImageView) findViewById(R.id.second);
        mImageViewList[2] = (ImageView) findViewById(R.id.third);
        mImageViewList[3] = (ImageView) findViewById(R.id.fourth);
    }

    private void initPagerView() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each page is inflated with the pager as parent for layout params but not attached, since
        // the adapter adds and removes the views itself.
        mFirstView = inflater.inflate(R.layout.guide_page_fist, mViewPager, false);
        mSecondView = inflater.inflate(R.layout.guide_page_second, mViewPager, false);
        mThirdView = inflater.inflate(R.layout.guide_page_third, mViewPager, false);
        mFourthView = inflater.inflate(R.layout.guide_page_fourth, mViewPager, false);
        TextView txtNext = (TextView) mFourthView.findViewById(R.id.experience);
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityGuidePage.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initAdapter() {
        List<View> viewList = new ArrayList<>();
        viewList.add(mFirstView);
        viewList.add(mSecondView);
        viewList.add(mThirdView);
        viewList.add(mFourthView);
        mAdapter = new GuidePageAdapter(viewList);
    }

    private void viewPageSetting() {
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every branch lands on the same index as the position: 0 gives 1-1=0, 1 gives
                // 2-1=1, 2 gives 3-1=2 and 3 gives 3. The dot follows the position from each
                // scroll callback, which is the leftmost visible page, not only the settled one.
                if (position == ZERO_PAGE) {
                    scrolledChange(FIRST_PAGE - 1);
                } else if (position == FIRST_PAGE) {
                    scrolledChange(SECOND_PAGE - 1);
                } else if (position == SECOND_PAGE) {
                    scrolledChange(THIRD_PAGE - 1);
                } else if (position == THIRD_PAGE) {
                    scrolledChange(THIRD_PAGE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void scrolledChange(int currentCheck) {
        // Skipping an unchanged index avoids reloading drawables on every scroll frame; moving
        // from 0 to 1 darkens dot 1 with tint_black, then resets dot 0 to tint.
        if (currentCheck != mLastChecked) {
            mImageViewList[currentCheck].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.tint_black));
            mImageViewList[mLastChecked].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.tint));
            mLastChecked = currentCheck;
        }
    }

    private class GuidePageAdapter extends PagerAdapter {

        private List<View> mViewList;

        GuidePageAdapter(List<View> viewList) {
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the views themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position; views are reused rather than inflated
            // again, so their state survives being paged out.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, so it can be added again when the page
            // returns.
            container.removeView(mViewList.get(position));
        }
    }
}
