/*
 * Submits a complaint of a given type about a charging point, with an optional free-text
 * description. The launching intent supplies an optional toolbar title, the point id under "Id",
 * and the complaint type under KEY_COMPLAIN_TYPE. checkInput gates the submit button. mResponse
 * closes the screen after the server accepts the complaint.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

public class ActivityComplainInfo extends EBaseActivity implements View.OnClickListener {
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_COMPLAIN_TYPE = "key_complain_type";

    private Context mContext;
    private EditText mEditComplainOther;

    private int mPointId;

    private int mComplainEnum;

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
        // The title extra is optional, and the toolbar keeps its default title when it is absent.
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (title != null) {
            setToolbar2Title(title);
        }
        findViewById(R.id.textview_submit).setOnClickListener(this);
        mEditComplainOther = (EditText) findViewById(R.id.edittext_complain_other);
    }

    private void setupData() {
        mPointId = getIntent().getIntExtra("Id", 0);
        // The defaults (point id 0, type -1) both fail checkInput, so a launch without these
        // extras can never submit.
        mComplainEnum = getIntent().getIntExtra(KEY_COMPLAIN_TYPE, -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_submit) {
            String other = mEditComplainOther.getText().toString();
            if (checkInput(other)) {
                showMyProgressDialog(true, true, "提交中...");
                mMainRequest = ChargeStationAPI.complain(mComplainEnum, other, mPointId, mResponse);
            }
        }
    }

    private boolean checkInput(String other) {
        // Valid complaint types are 1 through 5, and point ids start at 1.
        if (mComplainEnum < 1 || mComplainEnum > 5 || mPointId < 1) {
            Toast.makeText(mContext, "参数错误！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mComplainEnum == 5) {
            if (other == null || other.length() < 1) {
                Toast.makeText(mContext, "此条件下你必须输入描述信息！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {

                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // The base class handling runs first, then the failure toast is shown, and the screen
            // stays open.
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
