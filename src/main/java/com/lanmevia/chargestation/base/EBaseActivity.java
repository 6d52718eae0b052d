/*
 * Base activity that gives subclasses a back-button toolbar, a progress dialog tied to the current
 * Volley request, and checks that turn server status codes into toasts, dialogs or a trip to the
 * login screen. Subclasses call setupToolBar2 once their layout is set, and store their request in
 * mMainRequest so that cancelling the dialog can cancel it. They pass parsed JsonBase replies to
 * handleResponseStatus, which returns true only for the OK status. Static versions let code
 * outside an activity reuse the same dialogs.
 */
package com.lanmevia.chargestation.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.view.EToolbar2;

public class EBaseActivity extends AppCompatActivity {

	protected EToolbar2 mToolbar2;
	protected ProgressDialog mMainProgressDialog;
	/**
	 * Assigned by subclasses; cancelCurrentRequest does nothing while it is null.
	 */
	protected StringRequest mMainRequest;
	private String mToolbarTitle;

	/**
	 * Needs a layout containing tj_toolbar2 to be set already, and must run before
	 * setToolbar2Title, which uses mToolbar2.
	 */
	protected void setupToolBar2() {
		mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
		mToolbar2.setTitle(getToolBarTitle());
		mToolbar2.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setToolbar2Title(String title) {
		mToolbarTitle = title;
		mToolbar2.setTitle(title);
	}

	/**
	 * A title set through setToolbar2Title takes precedence; otherwise the activity's own title is
	 * used.
	 */
	protected String getToolBarTitle() {
		if (mToolbarTitle == null)
			return getTitle().toString();
		return mToolbarTitle;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Still delegated to super after finishing, so the return value comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	protected void cancelCurrentRequest() {
		if (mMainRequest != null) {
			mMainRequest.cancel();
		}
	}

	protected void showMyProgressDialog(final boolean canCancel, final boolean finish, String msg) {
		// Indeterminate and cancelable, so the back key fires this listener; canCancel decides
		// whether the stored request is cancelled and finish decides whether the activity closes.
		mMainProgressDialog = ProgressDialog.show(this, null,
				msg, true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (canCancel)
							cancelCurrentRequest();
						if (finish)
							EBaseActivity.this.finish();
					}
				});
		// Touches outside the dialog do not dismiss it, which leaves the back key as the only way
		// for the user to cancel.
		mMainProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void dismissMyProgressDialog() {
		if (mMainProgressDialog != null) {
			mMainProgressDialog.dismiss();
		}
	}

	/**
	 * Not cancelable, so only OK closes it; finish takes effect only when the context is an
	 * Activity.
	 */
	public static void showResult(final Context context, String msg, final boolean finish) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish && context instanceof Activity)
							((Activity) context).finish();
					}
				})
				.create().show();
	}

	/**
	 * @param context Toast上下文
	 * @return true:status_OK
	 */
	public static boolean handleResponseStatus(final Context context, JsonBase result) {
		// A null result shows a generic toast. A token-invalid or token-required status clears the
		// login state and offers the login screen without finishing the caller. Any other status
		// shows the server message. Only OK returns true.
		boolean isOk = false;
		if (result == null) {
			Toast.makeText(context, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
		} else if (result.status == GlobalResult.OK.getStatus()) {
			isOk = true;
		} else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
			AppContext.getInstance().clearLoginState();
			new AlertDialog.Builder(context)
					.setTitle(R.string.common_dialog_tip)
					.setMessage("登录超时，请重新登录！")
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, ActivityLogin.class);
							context.startActivity(intent);
						}
					})
					.create().show();
		} else {
			Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	/**
	 * Runs the same checks as the Context version, but a token error goes through jumpToLogin,
	 * which also finishes the activity before opening login.
	 */
	public static boolean handleResponseStatus(final Activity activity, JsonBase result) {
		boolean isOk = false;
		if (result == null) {
			Toast.makeText(activity, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
		} else if (result.status == GlobalResult.OK.getStatus()) {
			isOk = true;
		} else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
			jumpToLogin(activity, true);
		} else {
			Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	public static void jumpToLogin(final Activity activity, final boolean isfinish) {
		// Login state is cleared at once, before the user taps OK; the dialog cannot be cancelled,
		// so OK is the only way out.
		AppContext.getInstance().clearLoginState();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.common_dialog_tip)
				.setMessage("登录超时，请重新登录！")
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isfinish) {
							activity.finish();
						}
						Intent intent = new Intent(activity, ActivityLogin.class);
						activity.startActivity(intent);
					}
				})
				.create().show();
	}

	protected boolean handleResponseStatus(final JsonBase result) {
		// This is an Activity, so the Activity overload is chosen and a token error finishes this
		// screen.
		return handleResponseStatus(this, result);
	}

	/**
	 * @param jumpLoginActivity 是否跳转至登录界面
	 * @return true:已经登录
	 */
	public final boolean checkLogin(boolean jumpLoginActivity) {
		AppContext ac = AppContext.getInstance();
		// A missing AppContext counts as logged out.
		if (ac == null || !ac.isLogin()) {
			if (jumpLoginActivity) {
				Intent intent = new Intent(this, ActivityLogin.class);
				startActivity(intent);
			}
			return false;
		} else {
			return true;
		}
	}

    protected void hideKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * 检测是否有emoji表情
	 *
	 * @param source
	 * @return
	 */
	protected boolean containsEmoji(String source) {
		// Returns true as soon as one UTF-16 unit falls outside the set accepted by
		// isEmojiCharacter, and a null source throws. For example, in "a😀" the emoji is the
		// surrogate pair 0xD83D 0xDE00; 0xD83D lies outside every accepted range, so the result is
		// true.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是Emoji
	 *
	 * @param codePoint 比较的单个字符
	 * @return
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Returns true for accepted characters: NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to
		// 0xFFFD. Other control characters and surrogate halves return false.
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	protected void showMissingPermissionDialog() {
		showMissingPermissionDialog(this);
	}

	/**
	 * 显示提示信息
	 */
	public static void showMissingPermissionDialog(final Activity activity) {
		// Cancel only closes the dialog; the settings button opens this app's details page in
		// system settings.
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。")
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings(activity);
					}
				})
				.setCancelable(false)
				.create().show();
	}

	/**
	 * 启动应用的设置
	 */
	private static void startAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI selects this app's own details screen.
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}

}
