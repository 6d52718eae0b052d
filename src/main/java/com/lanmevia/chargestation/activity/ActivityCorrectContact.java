/*
 * Lets the user submit a corrected contact phone number for a charging point, whose id comes from
 * the "Id" intent extra. Tapping OK runs submit, which checks the input length before sending the
 * request. mResponse closes the screen once the server accepts the change.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

public class ActivityCorrectContact extends EBaseActivity implements View.OnClickListener {
    public static final String TAG = ActivityCorrectContact.class.getSimpleName();

    private Context mContext;

    private TextInputLayout mTextLayout;
    private EditText mEditPhone;
    private int mPointId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_contact);

        setupView();
        setupData();
    }

    private void setupView() {
        // mContext is set here rather than in onCreate, so setupView must run before any toast is
        // shown.
        mContext = this;
        setupToolBar2();
        mTextLayout = (TextInputLayout) findViewById(R.id.textInput);
        mEditPhone = (EditText) findViewById(R.id.edittext_input);
        findViewById(R.id.textview_ok).setOnClickListener(this);
    }

    private void setupData() {
        mPointId = getIntent().getIntExtra("Id", 0);
    }

    private void submit() {
        if (checkInput()) {
            showMyProgressDialog(true, true, "提交中...");
            String phone = mEditPhone.getText().toString();
            mMainRequest = ChargeStationAPI.correctPointContact(mPointId, phone, mResponse);
        }
    }

    private boolean checkInput() {
        // The keyboard is hidden before validation so the error shown on the input layout is not
        // covered.
        hideKeyboard();
        String phone = mEditPhone.getText().toString();
        // Accepts 8 to 13 characters inclusive, with no check on which characters they are. For
        // example, "1234567" (7 characters) is rejected.
        if (phone == null || phone.length() < 8 || phone.length() > 13) {
            // The error text stays on the TextInputLayout until something clears it, even after a
            // later valid submit.
            mTextLayout.setError("请输入正确的联系方式");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_ok) {
            submit();
        }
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
            // The screen stays open after a network failure so the user can retry with the same
            // number.
            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }
    };
}
