/*
 * Runs a recharge screen where the user picks one of four preset amounts (500, 200, 100, 50) or
 * types a custom amount, picks Alipay or WeChat Pay, and submits. On submit the amount goes to the
 * server, whose signed order reply starts the matching payment SDK. Alipay runs on a worker thread
 * and hands its result string back through AlipayHandle on the main thread; WeChat replies arrive
 * as intents that onCreate or onNewIntent pass to onResp. Clicks set mIndexPAY and mFlagPay, which
 * checkInput and the two amount getters read later. The static tradingNo holds the latest server
 * order number so that a cancelled payment can be reported back.
 */
package com.melravik.chargestation.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.alipay.PayResult;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonAlipay;
import com.lanmevia.chargestation.bean.JsonWxPay;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 充值中心
 */
public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	/**
	 * Message code the Alipay worker thread sets on its result message; AlipayHandle acts only on
	 * messages carrying it.
	 */
	private static final int SDK_PAY_FLAG = 1;

	public static final int PAY_WITH_ALIPAY = 0;
	public static final int PAY_WITH_WECHAT = 1;

	private Context mContext;

	/**
	 * Starts at PAY_WITH_ALIPAY, so a submit without tapping a payment box goes to Alipay;
	 * setPayWay only ever stores one of the two constants.
	 */
	private int mFlagPay = 0; // 支付方式

	/**
	 * Values 0 to 3 are the 500, 200, 100 and 50 presets and 4 is the custom field. It starts at
	 * 0, so a submit before any amount tap charges the 500 preset.
	 */
	private int mIndexPAY = 0; // 支付金额 所属索引

	private RelativeLayout mLayoutAlipay, mLayoutWechat;
	// 输入非选项数值框
	private EditText edMoneyInput;
	// 金额数值选择
	private TextView mTextMoney500;
	private TextView mTextMoney200;
	private TextView mTextMoney100;
	private TextView mTextMoney50;
	private TextView mTextMoneyXX;
	// 存放数值以便后续统一处理
	private TextView[] mTextMoneyArrays = new TextView[5];
	// 充值订单号
	private static int tradingNo;
	
	// 支付宝集锦
	private AlipayHandle alipayHandle;
	private String payInfo;

	// 微信支付集锦
	private IWXAPI api;
	PayReq req;
	/**
	 * Taken from the application object and used to register and send pay requests, while api
	 * below only decodes the intents WeChat sends back.
	 */
	final IWXAPI msgApi = AppContext.getInstance().getWxApi();


	/**
	 * 过滤可输入项数值
	 */
	InputFilter pointFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
			CharSequence sequence = null;
			// Returning null accepts the input unchanged, and an empty source (a deletion) is
			// always accepted. Only the text already in the field is checked, not the caret
			// position. With "12.3", typing "4" gives diff 0 and is kept, and a longer paste is cut
			// to one char; with "12.34", typing "5" gives diff 1 and is cut to nothing.
			if (!source.toString().equals("")) { // 这里用来过滤，最多保留两位小数
				String dValue = dest.toString();
				String[] splitArray = dValue.split("\\.");
				if (splitArray.length > 1) {
					String dotValue = splitArray[1];
					int diff = dotValue.length() + (end - start) - 2;
					if (diff > 0) {
						sequence = source.subSequence(start, Math.max(start, end - diff));
					}
				} else {
					// 这里用来过滤，限制无小数点时的输入长度
					if (dValue.length() > 5) {
						int diff = dValue.length() - 5;
						sequence = source.subSequence(start, Math.max(start, end - diff));
					}
				}
			}
			return sequence;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// onResp shows toasts with mContext, and handleIntent below can deliver a WeChat reply, so
		// this assignment must come first.
		mContext = this;
		// 用于接收支付成功时跳转至本界面
		api = WXAPIFactory.createWXAPI(this, getResources().getString(
				R.string.weixin_app_id));
		// When WeChat reopens this screen with a pay result, this call routes it to onResp; with
		// an ordinary launch intent it finds nothing to dispatch.
		api.handleIntent(getIntent(), this);
		setupView();
		setupData();
	}

	private void setupView() {
		setupToolBar2();
		edMoneyInput = (EditText) findViewById(R.id.money);
		mTextMoney500 = (TextView) findViewById(R.id.money_five_hundred);
		mTextMoney200 = (TextView) findViewById(R.id.money_two_hundred);
		mTextMoney100 = (TextView) findViewById(R.id.money_hundred);
		mTextMoney50 = (TextView) findViewById(R.id.money_fivty);
		mTextMoneyXX = (TextView) findViewById(R.id.money_other);

		// Index i here is the same index setMoneySelect highlights and
		// getMoneyOfWeixin/getMoneyOfAli map to an amount.
		mTextMoneyArrays[0] = mTextMoney500;
		mTextMoneyArrays[1] = mTextMoney200;
		mTextMoneyArrays[2] = mTextMoney100;
		mTextMoneyArrays[3] = mTextMoney50;
		mTextMoneyArrays[4] = mTextMoneyXX;

		for (int i = 0; i < mTextMoneyArrays.length; i++) {
			mTextMoneyArrays[i].setOnClickListener(this);
		}

		findViewById(R.id.submit_recharge).setOnClickListener(this);

		mLayoutAlipay = (RelativeLayout) findViewById(R.id.activity_money_alipay);
		mLayoutWechat = (RelativeLayout) findViewById(R.id.activity_money_wechat);
		mLayoutAlipay.setOnClickListener(this);
		mLayoutWechat.setOnClickListener(this);
		// Installs the filter that limits custom amounts to two decimals and six integer
		// characters.
		edMoneyInput.setFilters(new InputFilter[] { pointFilter });
	}

	private void setupData() {
		alipayHandle = new AlipayHandle(this);
		// The digits (chars 0 to 3) get 14sp and one colour, and the trailing currency sign (char
		// 3) gets 10sp and another. For "50元" below the ranges shift to 0–2 and 2–3 because the
		// number has only two digits.
		SpannableString spanFive = new SpannableString("500元");
		spanFive.setSpan(new AbsoluteSizeSpan(14, true), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFive.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_3)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFive.setSpan(new AbsoluteSizeSpan(10, true), 3, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFive.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_9)), 3, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextMoney500.setText(spanFive);

		SpannableString spanTwo = new SpannableString("200元");
		spanTwo.setSpan(new AbsoluteSizeSpan(14, true), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_3)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanTwo.setSpan(new AbsoluteSizeSpan(10, true), 3, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_9)), 3, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextMoney200.setText(spanTwo);

		SpannableString spanOne = new SpannableString("100元");
		spanOne.setSpan(new AbsoluteSizeSpan(14, true), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanOne.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_3)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanOne.setSpan(new AbsoluteSizeSpan(10, true), 3, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanOne.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_9)), 3, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextMoney100.setText(spanOne);

		SpannableString spanFiFty = new SpannableString("50元");
		spanFiFty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFiFty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_3)), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFiFty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFiFty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
				R.color.tj_text_content_9)), 2, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextMoney50.setText(spanFiFty);

		// A single PayReq is reused; genPayReq overwrites every field for each new order before
		// sending it.
		req = new PayReq();
		msgApi.registerApp(getResources().getString(R.string.weixin_app_id));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.money_five_hundred:
			setMoneySelect(0);
			// Choosing a preset clears and locks the custom field, so the getters never read stale
			// custom text for indexes 0 to 3.
			edMoneyInput.setFocusable(false);
			edMoneyInput.setText("");
			edMoneyInput
					.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
			break;
		case R.id.money_two_hundred:
			setMoneySelect(1);
			edMoneyInput.setFocusable(false);
			edMoneyInput.setText("");
			edMoneyInput
					.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
			break;
		case R.id.money_hundred:
			setMoneySelect(2);
			edMoneyInput.setFocusable(false);
			edMoneyInput.setText("");
			edMoneyInput
					.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
			break;
		case R.id.money_fivty:
			setMoneySelect(3);
			edMoneyInput.setFocusable(false);
			edMoneyInput.setText("");
			edMoneyInput
					.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
			break;
		case R.id.money_other:
			setMoneySelect(4);
			// Unlocks the field for typing but leaves any text in it; checkInput validates that
			// text on submit.
			edMoneyInput.setFocusableInTouchMode(true);
			edMoneyInput
					.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
			break;
		case R.id.activity_money_alipay:
			setPayWay(PAY_WITH_ALIPAY);
			break;
		case R.id.activity_money_wechat:
			setPayWay(PAY_WITH_WECHAT);
			break;
		case R.id.submit_recharge:
			// Nothing is sent to the server unless checkInput passes, and the getters depend on
			// that check to parse the custom text.
			if (checkInput()) {
				if (mFlagPay == PAY_WITH_ALIPAY) {
					payWithAli();
				} else if (mFlagPay == PAY_WITH_WECHAT) {
					payWithWeiXin();
				}
			}
			break;

		default:
			break;
		}
	}

	private boolean checkInput() {
		// Returns true only when the pay flag is one of the two constants, the amount index is
		// within 0 to 4, and, for index 4, the trimmed text parses to at least 0.01. "0" shows the
		// minimum-amount message, and "." fails to parse and lands in the catch block.
		boolean ret = false;

		if (mFlagPay != PAY_WITH_ALIPAY && mFlagPay != PAY_WITH_WECHAT) {
			Snackbar.make(edMoneyInput, "请至少选择一种支付方式！", Snackbar.LENGTH_SHORT).show();
		} else if (mIndexPAY < 0 || mIndexPAY > 4) {
			Snackbar.make(edMoneyInput, "请至少选择一种金额！", Snackbar.LENGTH_SHORT).show();
		} else {
			if (mIndexPAY == 4) {
				String money = edMoneyInput.getText().toString().trim();
				if (money.equals("") || money.equals("")) {
					Snackbar.make(edMoneyInput, "请输入正确的金额！", Snackbar.LENGTH_SHORT)
							.show();
				} else {
					try {
						double dd = Double.valueOf(money);
						if (dd < 0.01) {
							Snackbar.make(edMoneyInput, "最低充值金额为0.01元",
                                    Snackbar.LENGTH_SHORT).show();
						} else {
							ret = true;
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						Snackbar.make(edMoneyInput, "请输入正确的金额！",
								Snackbar.LENGTH_SHORT).show();
					}
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 调起支付宝
	 */
	private void payWithAli() {
		genAlipay();
	}

	/**
	 * 调起微信
	 */
	private void payWithWeiXin() {
		if (!msgApi.isWXAppInstalled()) {
			Snackbar.make(edMoneyInput, "您还未安装微信客户端", Snackbar.LENGTH_SHORT)
					.show();
		} else {
			genPayReq();
		}
	}

	private void setPayWay(int payWay) {
		if (payWay == PAY_WITH_WECHAT) {
			mLayoutAlipay
					.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
			mLayoutWechat
					.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
			mFlagPay = PAY_WITH_WECHAT;
		} else {
			mLayoutAlipay
					.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
			mLayoutWechat
					.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
			mFlagPay = PAY_WITH_ALIPAY;
		}
	}

	private void setMoneySelect(int indexSelect) {
		mIndexPAY = indexSelect;
		for (int i = 0; i < mTextMoneyArrays.length; i++) {
			if (i == indexSelect)
				mTextMoneyArrays[i]
						.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
			else
				mTextMoneyArrays[i]
						.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
		}
	}

	// 获取用户选择的充值金额 单位 分 为微信支付提供
	private int getMoneyOfWeixin() {
		// Result is in fen (hundredths of the currency unit): index 1 gives 20000, and custom
		// "12.5" gives 1250. Math.round is used instead of a cast because a product that falls
		// just below a whole number would otherwise lose a fen.
		int ret = 0;
		if (mIndexPAY == 0) {
			ret = 50000;
		} else if (mIndexPAY == 1) {
			ret = 20000;
		} else if (mIndexPAY == 2) {
			ret = 10000;
		} else if (mIndexPAY == 3) {
			ret = 5000;
		} else if (mIndexPAY == 4) {
			String money = edMoneyInput.getText().toString().trim();
			double dd = Double.valueOf(money);
			ret = (int) Math.round(dd * 100);
		}
		return ret;
	}

	private double getMoneyOfAli() {
		// Same index mapping as getMoneyOfWeixin, but in whole currency units as a double, e.g.
		// custom "12.5" stays 12.5.
		double ret = 0;
		if (mIndexPAY == 0) {
			ret = 500.0;
		} else if (mIndexPAY == 1) {
			ret = 200.0;
		} else if (mIndexPAY == 2) {
			ret = 100.0;
		} else if (mIndexPAY == 3) {
			ret = 50.0;
		} else if (mIndexPAY == 4) {
			String money = edMoneyInput.getText().toString().trim();
			ret = Double.valueOf(money);
		}
		return ret;
	}

	private void genAlipay() {
		// The dialog stays up until onEFinish, which runs after either the success or the error
		// callback.
		showMyProgressDialog(true, false, "提交中...");
		mMainRequest = ChargeStationAPI.payWithAli(getMoneyOfAli(),
				new EHttpResponse() {

					@Override
					public void onEResponse(String response) {
						JsonAlipay result = GsonUtils.toBean(JsonAlipay.class,
								response);
						if (handleResponseStatus(result)) {
							// Stored in a field because the worker Runnable below reads it after
							// this callback has returned.
							payInfo = result.sign;
							tradingNo = result.tradingNo;
							// Marks the result as soon as an order exists, before the user has
							// paid or cancelled.
							setResult(50012);
							
							// PayTask.pay blocks until the Alipay screen closes, so it runs on its
							// own thread; the result string is then posted to AlipayHandle,
							// because Toasts must be shown on the main thread.
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									PayTask alipay = new PayTask(
											WXPayEntryActivity.this);
									String result = alipay.pay(payInfo);

									Message msg = alipayHandle
											.obtainMessage();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									alipayHandle.sendMessage(msg);
								}
							};

							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}
					}

					@Override
					public void onEErrorResponse(VolleyError error) {
						// Only a network-level failure reaches here; a reply that
						// handleResponseStatus rejects skips both branches silently.
						Toast.makeText(mContext, R.string.common_tip_resultfail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEFinish() {
						super.onEFinish();
						dismissMyProgressDialog();
					}
				});
	}

	private void genPayReq() {
		showMyProgressDialog(true, false, "提交中...");
		mMainRequest = ChargeStationAPI.payWithWeixin(getMoneyOfWeixin(),
				new EHttpResponse() {
					@Override
					public void onEResponse(String response) {
						JsonWxPay result = GsonUtils.toBean(JsonWxPay.class,
								response);
						if (handleResponseStatus(result)) {
							// Copies the server-signed fields unchanged; packageValue is fixed to
							// "Sign=WXPay". The outcome does not come back here but later through
							// onResp.
							req.appId = result.appid;
							req.partnerId = result.partnerid;
							req.prepayId = result.prepayid;
							req.packageValue = "Sign=WXPay";
							req.nonceStr = result.noncestr;
							req.timeStamp = result.timestamp;
							req.sign = result.sign;
							tradingNo = result.tradingNo;

							msgApi.registerApp(getResources().getString(
									R.string.weixin_app_id));
							// Hands the request to the WeChat app; this returns at once and the
							// dialog is dismissed in onEFinish.
							msgApi.sendReq(req);
							setResult(50012);
						}
					}

					@Override
					public void onEErrorResponse(VolleyError error) {
						Toast.makeText(mContext, R.string.common_tip_resultfail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEFinish() {
						super.onEFinish();
						dismissMyProgressDialog();
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent matches the WeChat reply now being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Only pay replies are handled. errCode 0 is success and -2 is a user cancel, which also
		// voids the order; other codes are logged above and nothing is shown.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
			} else if (resp.errCode == -2) {
				cancelPay();
				Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void cancelPay() {
		// Fire-and-forget: every callback is empty, so a failed cancel is neither retried nor
		// reported. It uses tradingNo from the most recent order reply.
		ChargeStationAPI.cancelRecharge(tradingNo, new EHttpResponse() {

			@Override
			public void onEResponse(String response) {
			}

			@Override
			public void onEErrorResponse(VolleyError error) {
			}

			@Override
			public void onEFinish() {
			}
		});

	}

	/**
	 * 支付回调句柄
	 */
	static class AlipayHandle extends Handler {

		/**
		 * Weak, so a pending pay result does not keep a closed activity alive; if the activity is
		 * gone the message is dropped with no toast and no cancel.
		 */
		WeakReference<WXPayEntryActivity> mActivity;

		AlipayHandle(WXPayEntryActivity activity) {
			mActivity = new WeakReference<WXPayEntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WXPayEntryActivity theActivity = (WXPayEntryActivity) mActivity
					.get();
			if (theActivity != null) {
				switch (msg.what) {
				case SDK_PAY_FLAG:

					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					System.out.println("resultStatus------------->>"
							+ resultInfo);
					// 9000 is shown as success and 8000 as pending; 6001 is a user cancel, which
					// also voids the order through cancelRecharge. Any other status only shows the
					// failure toast.
					if (TextUtils.equals(resultInfo, "9000")) {
						Toast.makeText(theActivity, "支付成功", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.equals(resultInfo, "8000")) {
						Toast.makeText(theActivity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.equals(resultInfo, "6001")) {
						// 用户取消，撤销充值订单
						ChargeStationAPI.cancelRecharge(tradingNo,
								new EHttpResponse() {

									@Override
									public void onEResponse(String response) {
									}

									@Override
									public void onEErrorResponse(
											VolleyError error) {
									}

									@Override
									public void onEFinish() {
									}
								});
						Toast.makeText(theActivity, "支付失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(theActivity, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
