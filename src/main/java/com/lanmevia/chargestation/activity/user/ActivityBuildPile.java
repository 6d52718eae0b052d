/*
 * Collects a name, email, phone and remark for a pile request and submits them through
 * ChargeStationAPI.buildMyPile. The phone field is prefilled from the stored user phone when one
 * exists. submit validates the four fields in a fixed order and shows a Snackbar for the first
 * failure, then reads them again and sends the request under a progress dialog. On success,
 * mResponse shows a non-cancelable dialog whose OK button closes the screen. On error it shows a
 * Snackbar whose retry action calls submit again.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

public class ActivityBuildPile extends BaseActivity implements View.OnClickListener {

    private EditText mEditName;
    private EditText mEditEmail;
    private EditText mEditPhone;
    private EditText mEditRemark;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pile);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        mEditName = (EditText) findViewById(R.id.edittext_gp_name);
        mEditEmail = (EditText) findViewById(R.id.edittext_gp_email);
        mEditPhone = (EditText) findViewById(R.id.edittext_gp_phone);
        mEditRemark = (EditText) findViewById(R.id.edittext_gp_remark);
        findViewById(R.id.textview_submit).setOnClickListener(this);
    }

    private void setupData() {
        // If AppContext.getInstance() returns null, the prefill is skipped rather than failing. A
        // null phone likewise leaves the field empty for the user to fill.
        AppContext ac = AppContext.getInstance();
        if (ac != null) {
            String phone = ac.getUserPhoneNumber();
            if (phone != null) {
                mEditPhone.setText(phone);
            }
        }
    }


    /**
     * Checks stop at the first failing field in the order name, email, phone, remark, so only one
     * Snackbar shows per tap. For example, an empty email together with a 9-character phone shows
     * only the email message. Every Snackbar is anchored to mEditName.
     */
    private boolean checkInput() {
        boolean isValid = false;
        String name = mEditName.getText().toString();
        if (name.equals("") || name.equals("")) {
            Snackbar.make(mEditName, "请输入正确的名称！", Snackbar.LENGTH_SHORT).show();
        } else {
            String email = mEditEmail.getText().toString();
            if (email.equals("") || email.equals("")) {
                Snackbar.make(mEditName, "请输入正确的邮箱！", Snackbar.LENGTH_SHORT).show();
            } else {
                String phone = mEditPhone.getText().toString();
                // The phone must be exactly 11 characters with no digit check, so a 10-character
                // number is rejected.
                if (phone.equals("") || phone.equals("") || (phone.length() != 11)) {
                    Snackbar.make(mEditName, "请输入正确的手机号码！", Snackbar.LENGTH_SHORT).show();
                } else {
                    String remark = mEditRemark.getText().toString();
                    // The remark must be 1 to 300 characters long: 300 passes, and an empty remark
                    // or one of 301 characters shows this message.
                    if (remark.equals("") || remark.equals("") ||( remark.length() > 300)) {
                        Snackbar.make(mEditName, "附加信息不能为空且长度不能超过300！", Snackbar.LENGTH_SHORT).show();
                    } else {
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    private void submit() {
        if (checkInput()) {
            String name = mEditName.getText().toString();
            String email = mEditEmail.getText().toString();
            String phone = mEditPhone.getText().toString();
            String remark = mEditRemark.getText().toString();

            // The progress dialog is opened only after validation passes, so a rejected form never
            // leaves a dialog to be dismissed.
            showMyProgressDialog(true, true, "提交中...");
            mMainRequest = ChargeStationAPI.buildMyPile(name, email, phone, remark, mResponse);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit view is registered with this listener in setupView, so any other id
        // falls through.
        switch (v.getId()){
            case R.id.textview_submit:
                submit();
                break;
        }
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                // setCancelable(false) means the dialog can only be closed with OK, which also
                // finishes the activity.
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setMessage("提交成功！")
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Snackbar.make(mEditName, "提交失败！", Snackbar.LENGTH_SHORT)
                    .setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry goes back through submit, so the fields are validated again
                            // and a fresh dialog is opened before resending.
                            submit();
                        }
                    }).show();
        }

        @Override
        public void onEFinish() {
            // Closes the dialog opened by submit, whether the request succeeded or failed.
            dismissMyProgressDialog();
        }
    };
}
