/*
 * Shows one point, chosen by the "Id" intent extra, in a three-tab pager of details, piles and
 * comments, with favourite and share buttons in the toolbar. setupData fetches the point. On
 * success, bindView stores it, sets the favourite icon and the pile tab title, and the first two
 * fragments get the same data. Any failure shows a toast and closes the screen. Toggling the
 * favourite changes the icon and flag at once, sends the request and sets an activity result
 * carrying the updated point, and a failed reply rolls the change back. Request 1000 returning
 * RESULT_OK reloads the point.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonPoint;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.fragment.FragmentPiles;
import com.lanmevia.chargestation.fragment.FragmentPointDetail;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.OtherUtil;

public class ActivityPointDetail extends EBaseActivity implements
        View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Context mContext;
    private MyAdapter mAdapter;
    private int mPointId;
    private JsonPoint mPointData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, and that value still goes to the adapter and
        // the server.
        mPointId = intent.getIntExtra("Id", -1);

        setupToolBar2();
        mToolbar2.getImageMenu1().setVisibility(View.VISIBLE);
        mToolbar2.getImageMenu1().setOnClickListener(this);
        mToolbar2.getImageMenu2().setVisibility(View.VISIBLE);
        mToolbar2.getImageMenu2().setImageResource(R.drawable.btn_map_share_normal);
        mToolbar2.getImageMenu2().setOnClickListener(this);

        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.charge_point_pager);
        mAdapter = new MyAdapter(getSupportFragmentManager(), mPointId, 0, 0);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("详情"));
        mTabLayout.addTab(mTabLayout.newTab().setText("电桩"));
        mTabLayout.addTab(mTabLayout.newTab().setText("评论"));

        mViewPager.setAdapter(mAdapter); // 绑定适配器
        mTabLayout.setupWithViewPager(mViewPager); // 把ViewPager和TabLayout绑定
        // A limit of 3 keeps all three pages alive, which the response handler relies on when it
        // fetches fragments 0 and 1.
        mViewPager.setOffscreenPageLimit(3); // 设置预加载个数
    }

    private void setupData() {
        showMyProgressDialog(true, true, "加载中...");
        // The request is kept in mMainRequest, and the dialog closes in mResponse.onEFinish.
        mMainRequest = ChargeStationAPI.getPointDetail(mPointId, mResponse);
    }

    private void bindView(JsonPoint data) {
        // Kept for collectionPoint and sharing, which both do nothing while it is still null.
        this.mPointData = data;

        // set collection button
        if(data.isCollection) {
            mToolbar2.getImageMenu1().setImageResource(R.drawable.btn_map_favorite_active);
        } else {
            mToolbar2.getImageMenu1().setImageResource(R.drawable.btn_map_favorite_normal);
        }

        // The total and idle counts, for example 8 and 3, both go into the pile tab title.
        setPileCount(data.total, data.idleNum);
    }

    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonPoint result = GsonUtils.toBean(JsonPoint.class, response);
            if (handleResponseStatus(result)) {
                // Data
                bindView(result);

                // Notify Fragments
                FragmentPointDetail f0 = (FragmentPointDetail) getSupportFragmentManager().getFragments().get(0);
                // Fragments are fetched by their order in the fragment manager: position 0 is cast
                // to FragmentPointDetail and position 1 to FragmentPiles.
                f0.notifyDataCallback(result);
                FragmentPiles f1 = (FragmentPiles) getSupportFragmentManager().getFragments().get(1);
                f1.notifyDataCallback(result);
            } else {
                // A status that handleResponseStatus rejects is treated as unusable data, so the
                // screen closes.
                Toast.makeText(mContext, "数据错误！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }

    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 returning RESULT_OK reloads the point with the same dialog and response
        // handler.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setupData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void collectionPoint() {
        if (mPointData == null)
            return;

        // Toggling stops when checkLogin(true) reports no login.
        if (!checkLogin(true))
            return;

        // The icon changes at once without waiting for the server; a failed request switches it
        // and the flag back. The flag is flipped afterwards, so this branch reads the previous
        // state.
        final boolean collected = !mPointData.isCollection;
        // Shared by collect and cancel. A success does nothing; a failure restores the flag to its
        // value before the tap and redraws the icon.
        EHttpResponse collectResponse = new EHttpResponse() {
            @Override
            public void onEResponse(String response) {
                if (!handleResponseStatus(GsonUtils.toBean(JsonBase.class, response))) {
                    mPointData.isCollection = !collected;
                    bindView(mPointData);
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                mPointData.isCollection = !collected;
                bindView(mPointData);
            }
        };
        if(mPointData.isCollection) {
            ChargeStationAPI.cancelCollectPoint(mPointData.id, collectResponse);
            mToolbar2.getImageMenu1().setImageResource(R.drawable.btn_map_favorite_normal);
        } else {
            ChargeStationAPI.collectPoint(mPointData.id, collectResponse);
            mToolbar2.getImageMenu1().setImageResource(R.drawable.btn_map_favorite_active);
        }
        // Flipped only after the request is chosen, so a false flag goes to collectPoint and then
        // becomes true.
        mPointData.isCollection = !mPointData.isCollection;

        Intent intent = new Intent();
        // Every toggle replaces the activity result, so the caller receives the point with its
        // latest favourite flag.
        intent.putExtra(JsonPointsOverview.KEY, mPointData);
        setResult(RESULT_OK, intent);
    }

    public void setCommentCount(int count) {
        // Tab 2 is the comment tab, and its title is rebuilt from the count by
        // MyAdapter.getCompactNumberTitle.
        TabLayout.Tab tab = mTabLayout.getTabAt(2);
        tab.setText(MyAdapter.getCompactNumberTitle("评论", count));
    }

    private void setPileCount(int count, int avl) {
        TabLayout.Tab tab = mTabLayout.getTabAt(1);
        tab.setText(MyAdapter.getCompactNumberTitle("电桩", count, avl));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_menu_1) {
            collectionPoint();
        } else if (v.getId() == R.id.imageview_menu_2) {
            // Sharing needs the loaded name, so taps are ignored until the first successful
            // response.
            if (mPointData != null) {
                OtherUtil.share(mContext, mPointId, mPointData.name);
            }
        }
    }

}
