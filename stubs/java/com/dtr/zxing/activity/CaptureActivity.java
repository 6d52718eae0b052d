/*
 * Stand-in for the QR scanner screen of the zxing-based scanner library, which no package
 * registry serves. The camera is not there: the user types the pile number instead. The screen
 * is built in code (no layout resource) and answers as the caller (FragmentCharge) reads it:
 * result code 1221 with the extras "sn" (the number) and "isSame" (whether it is the number last
 * stored under "pointSn" in the "msn" preferences, i.e. the pile charged at before).
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    private static final int RESULT_SCANNED = 1221;

    private EditText mEditSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // key_input_mode: 0 scan the code, 1 type the number.
        int mode = getIntent().getIntExtra("key_input_mode", 0);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView tip = new TextView(this);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tip.setText(mode == 0 ? "相机不可用，无法扫码，请手动输入充电桩编号" : "请输入充电桩编号");
        layout.addView(tip);

        mEditSn = new EditText(this);
        mEditSn.setHint("充电桩编号");
        mEditSn.setSingleLine(true);
        mEditSn.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(mEditSn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSn();
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private void returnSn() {
        String sn = mEditSn.getText().toString().trim();
        if (sn.length() == 0) {
            Toast.makeText(this, "请输入充电桩编号", Toast.LENGTH_SHORT).show();
            return;
        }
        String lastSn = getSharedPreferences("msn", Context.MODE_PRIVATE).getString("pointSn", null);
        Intent data = new Intent();
        data.putExtra("sn", sn);
        data.putExtra("isSame", sn.equals(lastSn));
        setResult(RESULT_SCANNED, data);
        finish();
    }
}
