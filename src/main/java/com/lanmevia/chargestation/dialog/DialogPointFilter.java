package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bll.PointFilter;

/**
 * 地图页充电点筛选对话框：从底部弹出，内容是PointFilter的筛选面板。
 * The panel edits the caller's model only on OK; the caller listens through mFilter.
 */
public class DialogPointFilter extends Dialog {

    /**
     * Exists from construction, so the caller can set its listener before show().
     */
    public PointFilter mFilter;

    public DialogPointFilter(Context context, PointFilter.PointFilterModel model) {
        super(context);
        mFilter = new PointFilter(context, model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mFilter.createView(null));

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setWindowAnimations(R.style.share_dialog);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
