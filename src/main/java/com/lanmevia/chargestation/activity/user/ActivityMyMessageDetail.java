/*
 * Shows one message passed in as a Serializable extra under FROM_MESSAGE_MESSAGE_OBJ; the extra
 * must be present, because setupData reads its fields without a null check.
 */
package com.lanmevia.chargestation.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonMyMessage;

/**
 * 消息详情
 */
public class ActivityMyMessageDetail extends BaseActivity{

    private TextView tvTag;
    private TextView tvDate;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        setupView();
        setupData();
    }

    private void setupView(){
        setupToolBar2();

        tvTag = (TextView) findViewById(R.id.message_detail_tag);
        tvDate = (TextView) findViewById(R.id.message_detail_time);
        tvContent = (TextView) findViewById(R.id.message_detail_content);

    }

    private void setupData(){
        JsonMyMessage mItem = (JsonMyMessage) getIntent().getSerializableExtra("FROM_MESSAGE_MESSAGE_OBJ");
        // A message without a tag uses its content as the heading and hides the separate content
        // view, so the text does not appear twice.
        if(mItem.tag == null){
            tvTag.setText(mItem.content);
            tvDate.setText(mItem.date);
            tvContent.setVisibility(View.GONE);
        }else{
            tvTag.setText(mItem.tag);
            tvDate.setText(mItem.date);
            tvContent.setText(mItem.content);
        }
    }
}
