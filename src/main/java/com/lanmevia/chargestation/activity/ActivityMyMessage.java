/*
 * Lists the logged-in user's messages read from the local MessageDatabase, and lets the user
 * delete one message by long press or all of them by tapping the textview_empty view. Each change
 * writes to the database first and then calls setupData. setupData queries again, builds a new
 * adapter and switches between the list and the empty layout. The database is opened in setupView
 * and closed in onDestroy.
 */
package com.lanmevia.chargestation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.MessageAdapter;
import com.lanmevia.chargestation.bean.JsonMyMessage;
import com.lanmevia.chargestation.db.MessageDatabase;

import java.util.List;

/**
 * 模块说明：“我的”模块下的消息页面。
 *
 */
public class ActivityMyMessage extends Activity implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    private Context mContext;

    private MessageAdapter mAdapter;
    private List<JsonMyMessage> mList;
    private ListView mListView;

    private LinearLayout mLayoutEmpty;

    private TextView mEmptyMessage;
    private ImageView mBack;

    /**
     * Opened in setupView and closed in onDestroy; the adapter is also given it.
     */
    private MessageDatabase mmessageDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        mListView = (ListView) findViewById(R.id.fragment_listview_message_all);
        mListView.setOnItemLongClickListener(this);
        mmessageDB = new MessageDatabase(mContext);

        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);

        mBack = (ImageView) findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);
        mEmptyMessage = (TextView) findViewById(R.id.textview_empty);
        mEmptyMessage.setOnClickListener(this);
    }

    private void setupData() {

        String username = AppContext.getInstance().getLoginUserName();

        // Messages are read per user name, so the query returns only the rows stored for the
        // current login.
        mList = mmessageDB.selectMessage(username);
        // A fresh adapter is built on every call, so a reload after a delete replaces the old rows
        // entirely.
        mAdapter = new MessageAdapter(mContext, mListView, mList, mmessageDB);
        mListView.setAdapter(mAdapter);
        // An empty result shows the empty layout and hides the list; otherwise the list is shown.
        if (mList.size() < 1) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.textview_empty:

                // The user name is read once when the dialog opens and reused when the delete is
                // confirmed.
                final String username = AppContext.getInstance().getLoginUserName();

                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.common_dialog_tip)
                        .setMessage("你确定要删除所有消息？")
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes every message stored for that user, then reloads, which
                                // brings up the empty layout.
                                mmessageDB.deleteAll(username);
                                setupData();
                            }
                        })
                        .create()
                        .show();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mmessageDB.close();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定删除该条消息？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This plain ListView has no header row, so position indexes mList
                        // directly; mList is the list loaded by the latest setupData.
                        JsonMyMessage items = mList.get(position);

                        mmessageDB.deleteMessage(items.id);

                        setupData();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}
