/*
 * Lists the messages stored in the local MessageDatabase for the logged-in user name. Each one can
 * be deleted by long-press, and tapping textview_empty deletes them all; both ask for confirmation
 * first. setupData is the single refresh path: it queries the database again, builds a fresh
 * MessageAdapter and switches between the list and the empty layout, and every delete calls it.
 * Opening the screen clears the app-wide unread-message flag, and the database handle opened in
 * setupView is closed in onDestroy.
 */
package com.lanmevia.chargestation.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.MessageAdapter;
import com.lanmevia.chargestation.bean.JsonMyMessage;
import com.lanmevia.chargestation.db.MessageDatabase;

import java.util.List;

public class ActivityMyMessage extends Activity implements AdapterView.OnItemLongClickListener ,View.OnClickListener{

	private Context mContext;
	private ListView mListView;
	private LinearLayout mLayoutEmpty;

	private List<JsonMyMessage> mList;
	private MessageDatabase mMessageDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		mContext = this;
		// Cleared only on creation; onNewIntent reloads the list but leaves the flag alone.
		AppContext.getInstance().setHasUnreadMessage(false);

		setupView();
		setupData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent for this running instance before the list is rebuilt.
		setIntent(intent);

		setupData();
	}

	private void setupView() {
		mListView = (ListView) findViewById(R.id.fragment_listview_message_all);
		mListView.setOnItemLongClickListener(this);

		mMessageDB = new MessageDatabase(mContext);

		mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);

		findViewById(R.id.toolbar_back).setOnClickListener(this);
		findViewById(R.id.textview_empty).setOnClickListener(this);
	}

	private void setupData(){
		String username = AppContext.getInstance().getLoginUserName();

		// mList is replaced on every refresh, so positions from long-clicks always index the list
		// of the latest setupData.
		mList = mMessageDB.selectMessage(username);
		MessageAdapter mAdapter = new MessageAdapter(mContext,mListView,mList,mMessageDB);
		mListView.setAdapter(mAdapter);

		// An empty result hides the list and shows the empty layout.
		if(mList.size() < 1){
			mLayoutEmpty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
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
				final String username = AppContext.getInstance().getLoginUserName();
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_dialog_tip)
						.setMessage("你确定要删除所有消息？")
						.setNegativeButton(R.string.common_cancel,null)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mMessageDB.deleteAll(username);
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

        mMessageDB.close();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("确定删除该条消息？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is looked up when the user confirms, against the list built by
						// the last setupData.
						JsonMyMessage item = mList.get(position);
                        mMessageDB.deleteMessage(item.id);

                        setupData();
					}
				})
				.setNegativeButton("取消",null)
				.show();
		return false;
	}


}
