/*
 * Bottom-sheet dialog for the first character of a licence plate. onCreate builds a grid over the
 * fixed PROVINCES array. A tap passes the chosen entry to the certification activity and dismisses
 * the dialog.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityCertification;

/**
 * 车牌前缀选择：底部弹出省份简称网格，点选后把简称交给 ActivityCertification.setCarNum 并关闭。
 */
public class DialogCarNum extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * The grid shows entries in this array's order. onItemClick indexes the same array by
     * position, so the adapter and the lookup must both use this one array.
     */
    private static final String[] PROVINCES = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽",
            "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕",
            "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼"};

    private ActivityCertification mActivity;

    public DialogCarNum(Context context, ActivityCertification activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_car_num);

        // The transparent background lets the layout's own shape show. Full width, wrapped height
        // and bottom gravity place the dialog along the bottom edge.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setWindowAnimations(R.style.share_dialog);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        GridView gridView = findViewById(R.id.gridview_car_num);
        gridView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_car_num, PROVINCES));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes PROVINCES directly because the adapter adds no extra rows; for example,
        // tapping the third cell passes "沪".
        mActivity.setCarNum(PROVINCES[position]);
        dismiss();
    }
}
