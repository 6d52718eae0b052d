/*
 * Shows a form for correcting a charge station's opening time: a label for the previous time,
 * three radio choices and an editable time field. The OK button's clicks go to onClick.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;

/**
 * 纠正充电站开放时间
 */
public class ActivityCorrectTime extends EBaseActivity implements View.OnClickListener{

    /**
     * Views bound from activity_correct_time in setupView.
     */
    private TextView mTextPointPreOpen;
    private RadioButton mRadioPointOpen;
    private RadioButton mRadioPointInner;
    private RadioButton mRadioPointOther;
    private EditText mEditPointOpenTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_time);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        
        mTextPointPreOpen = (TextView) findViewById(R.id.textview_point_pre_open);
        mRadioPointOpen = (RadioButton) findViewById(R.id.radiobutton_point_open);
        mRadioPointInner = (RadioButton) findViewById(R.id.radiobutton_point_inner);
        mRadioPointOther = (RadioButton) findViewById(R.id.radiobutton_point_other);
        mEditPointOpenTime = (EditText) findViewById(R.id.edittext_point_open_time);
        // The OK button is the only view that uses this activity as its click listener.
        findViewById(R.id.textview_ok).setOnClickListener(this);
    }

    private void setupData() {
        
    }

    @Override
    public void onClick(View v) {
        // Only the OK button id is matched; any other id goes to the default branch.
        switch (v.getId()){
            case R.id.textview_ok:
                
                break;
            
            default:
                
                break;
        }
    }
}
