/*
 * Shows a summary card for one charging point at the bottom of the screen, full width, with no
 * dimming and the share_dialog window animation. onCreate inflates the layout, and setupView wires
 * four tap areas and binds a holder taken from the point list adapter. setupData then fills that
 * holder from the point passed in. Taps either start navigation to the point's coordinates or open
 * the point detail activity on a chosen tab index.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.adapter.PointListAdapter;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.util.MapUtil;

/**
 * 点详情
 */
public class DialogPointInfo extends Dialog implements View.OnClickListener {

    private FrameLayout mLayoutPointInfo;
    private JsonPointsOverview mCurrentPoint;
    private Context mContext;
    private PointListAdapter.PointInfoHold mPointInfoHold;

    public DialogPointInfo(Context context, JsonPointsOverview data) {
        super(context);
        mContext = context;
        mCurrentPoint = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setWindowAnimations(R.style.share_dialog);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setDimAmount(0.0f);
        }

        // Inflated with a null parent, so the root's own layout params are dropped; setLayout
        // below forces full width and wrap-content height.
        mLayoutPointInfo = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_point_info, null);
        setContentView(mLayoutPointInfo);

        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setupView();
        setupData();
    }

    private void setupView() {
        mLayoutPointInfo.findViewById(R.id.layout_navi).setOnClickListener(this);
        mLayoutPointInfo.findViewById(R.id.layout_detail).setOnClickListener(this);
        mLayoutPointInfo.findViewById(R.id.layout_pile).setOnClickListener(this);
        mLayoutPointInfo.findViewById(R.id.layout_comment).setOnClickListener(this);

        // The holder class comes from the point list adapter. Its initView must run here, before
        // setupData calls fillData on the same views.
        mPointInfoHold = new PointListAdapter.PointInfoHold();
        mPointInfoHold.initView(mLayoutPointInfo);
    }

    private void setupData() {
        mPointInfoHold.fillData(mContext, mCurrentPoint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_navi:
                // Navigation is skipped silently when the dialog was built with a null point.
                if (mCurrentPoint != null) {
                    MapUtil.startNavi(getContext(), mCurrentPoint.lat, mCurrentPoint.lng);
                }
                break;
            case R.id.layout_detail:
                startPointInfoActivity(0);
                break;
            case R.id.layout_pile:
                startPointInfoActivity(1);
                break;
            case R.id.layout_comment:
                startPointInfoActivity(2);
                break;
            default:
                break;
        }
    }

    /**
     * index selects the tab to open: 0 from the detail area, 1 from the pile area, 2 from the
     * comment area. Nothing starts when no point was given. The point id and index travel under
     * the extras "Id" and "point_detail_index".
     */
    private void startPointInfoActivity(int index) {
        if (mCurrentPoint != null) {
            Intent intent = new Intent(getContext(), ActivityPointDetail.class);
            intent.putExtra("Id", mCurrentPoint.id);
            intent.putExtra("point_detail_index", index);
            getContext().startActivity(intent);
        }
    }
}
