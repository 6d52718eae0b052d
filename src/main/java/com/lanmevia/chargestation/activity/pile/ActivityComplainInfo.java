/*
 * Lets the user submit a complaint about a charging point, with the complaint type, point id and
 * optional title read from the launching intent. Submit checks the input, shows a progress dialog
 * and sends the request; mResponse closes the screen when the reply is accepted, shows a toast on
 * a network error, and dismisses the dialog when the request finishes.
 */
package com.lanmevia.chargestation.activity.pile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

/**
 * 投诉信息
 */
public class ActivityComplainInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Complaint type from the intent; -1 if missing, which fails the 1–5 range check.
     */
    private int mComplainEnum;
    /**
     * Point id from the intent extra "Id"; 0 if missing, which also fails validation.
     */
    private int mPointId;
    private Context mContext;

    private EditText mEditComplainOther;

    public static final String KEY_COMPLAIN_TYPE = "key_complain_type";
    public static final String KEY_TITLE = "key_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_info);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (title != null) {
            setToolbar2Title(title);
        }

        findViewById(R.id.textview_submit).setOnClickListener(this);
        mEditComplainOther = (EditText) findViewById(R.id.edittext_complain_other);
    }

    private void setupData() {
        mPointId = getIntent().getIntExtra("Id", 0);
        mComplainEnum = getIntent().getIntExtra(KEY_COMPLAIN_TYPE, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_submit:
                String other = mEditComplainOther.getText().toString();
                if (checkInput(other)) {
                    showMyProgressDialog(true, true, "提交中...");
                    mMainRequest = ChargeStationAPI.complain(mComplainEnum, other, mPointId, mResponse);
                }
                break;
        }
    }

    /**
     * Valid types are 1 to 5 with a point id of at least 1; only type 5 needs description text.
     * For example, type 5 with an empty box shows a toast and returns false, type 3 with an empty
     * box returns true, and type 0 or point id 0 shows the parameter error.
     */
    private boolean checkInput(String other) {
        boolean result = false;
        if (mComplainEnum >= 1 && mComplainEnum <= 5 && mPointId >= 1) {
            if (mComplainEnum == 5 && (other == null || other.length() < 1)) {
                Toast.makeText(mContext, "此条件下你必须输入描述信息！", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else {
            Toast.makeText(mContext, "参数错误！", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Created with the activity and reused for each submit; onEFinish dismisses the dialog that
     * onClick opened.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String s) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, s);
            // The screen closes only when handleResponseStatus accepts the parsed result;
            // otherwise it stays open so the user can retry.
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            super.onEErrorResponse(error);
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }
    };
}
