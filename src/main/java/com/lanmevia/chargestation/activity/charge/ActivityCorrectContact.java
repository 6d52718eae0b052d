/*
 * Lets the user send a corrected contact number for a charging point. The point id comes from the
 * launching intent. A tap on the OK view runs submit, which validates the phone text, shows a
 * progress dialog and posts the number through ChargeStationAPI.correctPointContact with mResponse
 * as the callback. mResponse parses the reply into JsonBase and, when handleResponseStatus accepts
 * it, shows a success toast and closes the screen; it toasts a failure on a network error and
 * dismisses the progress dialog in onEFinish.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
 * 充电桩详情-纠正联系方式
 */
public class ActivityCorrectContact extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ActivityCorrectContact.class.getSimpleName();
    private int mPointId;
    private Context mContext;
    private TextInputLayout mTextLayout;
    private EditText mEditPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_contact);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar2();
        mTextLayout = (TextInputLayout) findViewById(R.id.textInput);
        mEditPhone = (EditText) findViewById(R.id.edittext_input);
        findViewById(R.id.textview_ok).setOnClickListener(this);

    }

    private void setupData() {
        // A missing "Id" extra yields 0, which is kept and later sent as the point id.
        mPointId = getIntent().getIntExtra("Id", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_ok:
                submit();
                break;
        }
    }

    private void submit() {
        if (checkInput()) {
            showMyProgressDialog(true, true, "提交中...");
            String phone = mEditPhone.getText().toString();
            // The request is kept in mMainRequest, and its outcome arrives in mResponse.
            mMainRequest = ChargeStationAPI.correctPointContact(mPointId, phone, mResponse);
        }
    }

    private boolean checkInput() {
        boolean isPhoneOK;
        hideKeyboard();
        String phone = mEditPhone.getText().toString();
        // Accepts 8 to 13 characters of any kind. For example, "1234567" (7 characters) is
        // rejected, an 11-digit mobile number passes, and 14 characters are rejected.
        if (phone.equals("") || phone.length() < 8 || phone.length() > 13) {
            isPhoneOK = false;
            mTextLayout.setError("请输入正确的联系方式");
        } else {
            isPhoneOK = true;
        }
        return isPhoneOK;
    }

    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // If handleResponseStatus returns false, the screen stays open and this method shows
            // no toast.
            if(handleResponseStatus(result)){
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the progress dialog opened in submit.
            dismissMyProgressDialog();
        }
    };
}
