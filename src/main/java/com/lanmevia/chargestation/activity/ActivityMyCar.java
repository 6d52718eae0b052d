/*
 * Lists the user's vehicle certification records from the server in a pull-to-refresh list and
 * lets the user add, edit or delete them. setupData and the swipe gesture both send
 * getCertification with mResponse. mResponse refills the shared mList in place and switches
 * between the list, an empty view and an error view. Adding or deleting a record reloads through
 * setupData. Every request is stored in mRequest so that a cancelled progress dialog can cancel
 * the latest one. Responses pass through the local handleResponseStatus, which on a token error
 * clears the login and sends the user to ActivityLogin.
 */
package com.lanmevia.chargestation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.MyCarAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonCertification;
import com.lanmevia.chargestation.bean.JsonCertificationList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆
 *
 */
public class ActivityMyCar extends AppCompatActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	private Context mContext;

	private SwipeRefreshLayout mSwipeRL;
	private LinearLayout mLayoutEmpty;
	private LinearLayout mLayoutError;

	private ListView mListView;
	private MyCarAdapter mAdapter;
	/**
	 * Shared with mAdapter and only cleared and refilled, never reassigned, so the adapter keeps
	 * seeing the same list object.
	 */
	private List<JsonCertification> mList;

	private StringRequest mRequest;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		mContext = this;
		setupView();
		setupData();
	}

	private void setupView() {
		mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRL);
		mSwipeRL.setColorSchemeResources(R.color.tj_theme);

		mList = new ArrayList<>();
		mListView = (ListView) findViewById(R.id.my_car_listview);
		mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
		mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
		mLayoutError.setOnClickListener(this);
		mAdapter = new MyCarAdapter(mList, mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		findViewById(R.id.toolbar_back).setOnClickListener(this);
		findViewById(R.id.textview_add).setOnClickListener(this);
		findViewById(R.id.textview_new).setOnClickListener(this);

		// A swipe already shows the spinner, so only the request is sent here.
		mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRequest = ChargeStationAPI.getCertification(mResponse);
			}
		});
	}

	private void setupData() {
		// Posting defers the spinner and request until the view's message queue runs after
		// onCreate. The same path serves the error-view retry and the reloads after adding or
		// deleting.
		mSwipeRL.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRL.setRefreshing(true);
				mRequest = ChargeStationAPI.getCertification(mResponse);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_back:
				finish();
				break;
			case R.id.textview_add:
			case R.id.textview_new:
				addCarCertification();
				break;
			case R.id.tj_error_view:
				setupData();
				break;
			default:
				break;
		}
	}

	private void addCarCertification() {
		// The add screen is refused once the list holds 20 records. Below that it opens
		// ActivityCertification with modify set to "false".
		if (mList.size() == 20) {
			Toast.makeText(mContext, "最多只能上传20条认证信息", Toast.LENGTH_SHORT).show();
		}
		else {
			Intent intent = new Intent(mContext, ActivityCertification.class);
			intent.putExtra("modify", "false");
			startActivityForResult(intent, 9527);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from request 9527 reloads the list, whatever the result code.
		if (requestCode == 9527) {
			setupData();
		}
	}

	private void cancelCurrentRequest() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	private void showProgressDialog() {
		// A new dialog is built only when none is showing, so repeated calls don't stack dialogs.
		// Cancelling it cancels the pending request and closes the whole screen.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCurrentRequest();
					finish();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final JsonCertification msg = mList.get(position);
		// Only records with checkStatus 1 open for editing, with key_action 2 and the record
		// passed as extras. The edit screen is started without a result, so the list is not
		// reloaded on return.
		if (msg.checkStatus == 1) {
			Intent intent = new Intent(mContext, ActivityCertification.class);
			intent.putExtra("key_action", 2);
			intent.putExtra("JsonCertification", msg);

			startActivity(intent);
		}
		else {
			Snackbar.make(view, "只能修改 审核失败 的数据！", Snackbar.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
		// The status check runs only after the user confirms, so records in other states still
		// show the dialog before being refused. Returning true consumes the long press, so
		// onItemClick does not also fire.
		final JsonCertification msg = mList.get(position);
		new AlertDialog.Builder(mContext).setMessage("你确定要删除该数据吗？")
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (msg.checkStatus == 3 || msg.checkStatus == 1) {
							deleteCertification(msg.id);
						}
						else {
							Snackbar.make(view, "审核中的数据不能删除！", Snackbar.LENGTH_SHORT).show();
						}
					}
				})
				.create().show();
		return true;
	}

	private void deleteCertification(int id) {
		showProgressDialog();
		// Stored in mRequest so the progress dialog's cancel handler can stop the delete.
		mRequest = ChargeStationAPI.deleteCertification(id, mResponseDelete);
	}

	private final EHttpResponse mResponse = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {
			mLayoutError.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			JsonCertificationList result = GsonUtils.toBean(JsonCertificationList.class, response);
			// OBJECT_NOT_FOUND is checked before handleResponseStatus so that it is shown as an
			// empty list instead of producing an error toast.
			if (result != null && result.status == GlobalResult.OBJECT_NOT_FOUND.getStatus()) {
				mList.clear();
				UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
				mSwipeRL.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
			else if (handleResponseStatus(result)) {
				mList.clear();
				// Either the list or the empty view is shown, depending on whether owenerInfos has
				// entries. The adapter is notified either way because mList was cleared.
				if (result.owenerInfos.size() > 0) {
					mList.addAll(result.owenerInfos);
					UIUtil.hideAll(mLayoutEmpty, mLayoutError);
					mSwipeRL.setVisibility(View.VISIBLE);
				}
				else {
					UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
					mSwipeRL.setVisibility(View.GONE);
				}

				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			UIUtil.showNetError(mLayoutEmpty, mLayoutError);
			mSwipeRL.setVisibility(View.GONE);
		}

		@Override
		public void onEFinish() {
			super.onEFinish();
			// Turns off the spinner started by setupData or by the swipe.
			mSwipeRL.setRefreshing(false);
		}
	};

	private final EHttpResponse mResponseDelete = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {
			JsonBase result = GsonUtils.toBean(JsonBase.class, response);
			if (handleResponseStatus(result)) {
				// A successful delete reloads the whole list from the server instead of removing
				// the row locally.
				setupData();
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Snackbar.make(mListView, "删除失败：网络错误或服务器无响应！", Snackbar.LENGTH_SHORT).show();
		}

		@Override
		public void onEFinish() {
			// Dismisses the dialog shown by deleteCertification.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			super.onEFinish();
		}
	};

	/**
	 * Returns true only for an OK status. A null result shows a generic toast. TOKEN_INVALID or
	 * TOKEN_REQUIRED clears the saved login and shows a non-cancelable dialog whose OK button
	 * closes this screen and opens ActivityLogin. Any other status toasts the server's message.
	 */
	private boolean handleResponseStatus(JsonBase result) {
		boolean success = false;
		if (result == null) {
			Toast.makeText(this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
		}
		else if (result.status == GlobalResult.OK.getStatus()) {
			success = true;
		}
		else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() ||
				result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
			AppContext.getInstance().clearLoginState();
			final Activity car = this;
			new AlertDialog.Builder(this).setTitle(R.string.common_dialog_tip)
					.setMessage("登录超时，请重新登录！")
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							Intent intent = new Intent(car, ActivityLogin.class);
							startActivity(intent);
						}
					})
					.create().show();
		}
		else {
			Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
		}

		return success;
	}
}
