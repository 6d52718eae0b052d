/*
 * Shows one message passed in the intent under the extra FROM_MESSAGE_MESSAGE_OBJ, filling the
 * tag, time and content views.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonMyMessage;

/**
 * 消息详情
 *
 */

public class ActivityMyMessageDetail extends EBaseActivity {

    /*
    * 标题
    * */
    private TextView tvTag;

    /*
    * 发送时间
    * */
    private TextView tvDate;

    /*
    * 消息内容
    *
    * */
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();

        tvTag = (TextView) findViewById(R.id.message_detail_tag);
        tvDate = (TextView) findViewById(R.id.message_detail_time);
        tvContent = (TextView) findViewById(R.id.message_detail_content);

    }

    private void setupData() {
        // Expects the caller to have put a JsonMyMessage under this key; its fields are read right
        // away.
        JsonMyMessage items = (JsonMyMessage) getIntent().getSerializableExtra("FROM_MESSAGE_MESSAGE_OBJ");

        // Without a tag, the content moves into the tag view and the separate content view is
        // hidden, so the text appears once as the heading.
        if (items.tag == null) {
            tvTag.setText(items.content);
            tvDate.setText(items.date);
            tvContent.setVisibility(View.GONE);
        } else {
            tvTag.setText(items.tag);
            tvDate.setText(items.date);
            tvContent.setText(items.content);
        }
    }
}
