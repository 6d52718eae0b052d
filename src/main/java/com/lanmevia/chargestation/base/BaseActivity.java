/*
 * Base activity that gives every screen a shared toolbar, a cancellable progress dialog and
 * server-status handling. Subclasses call setupToolBar2 after their layout is set, and only then
 * may change the title. Network code stores its call in mRequest so that cancelling the progress
 * dialog can abort it. Replies parsed into JsonBase go through handleResponseStatus, which returns
 * true only for the OK status; otherwise it shows a toast or, for a token status, clears the login
 * state and sends the user to ActivityLogin. Static helpers serve callers that are not subclasses
 * as well.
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

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.net.StringRequestWithHeader;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.view.EToolbar2;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * 统一管理Activity共同操作<br/>
 * 如：进度条、Toolbar、及其它一些共同的操作<br/>
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Call that cancelCurrentRequest aborts; a subclass sets it when it starts a request that the
     * progress dialog should be able to stop.
     */
    protected RequestCall mRequest;
    /**
     * Holds only the latest dialog from showMyProgressDialog; showing a second one without
     * dismissing the first replaces this reference.
     */
    protected ProgressDialog mMainProgressDialog;
    protected StringRequestWithHeader mMainRequest;

    /**
     * 新的Toolbar
     */
    protected EToolbar2 mToolbar2;
    /**
     * Title set through setToolbar2Title; it stays null until then, which makes getToolBarTitle
     * fall back to the activity title.
     */
    private String mToolbarTitle;

    /**
     * 读取系统Toolbar并设置好Title、返回处理
     */
    protected void setupToolBar2() {
        // Needs a layout containing tj_toolbar2 already set with setContentView; otherwise
        // findViewById gives null and the next line throws.
        mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
        mToolbar2.setTitle(getToolBarTitle());
        mToolbar2.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置Toolbar标题
     *
     * @param title
     */
    protected void setToolbar2Title(String title) {
        // mToolbar2 must already be set by setupToolBar2 or this throws; the title is kept so
        // later getToolBarTitle calls return it instead of the activity title.
        mToolbarTitle = title;
        mToolbar2.setTitle(title);
    }

    /**
     * 获取ToolBar的Title
     *
     * @return
     */
    protected String getToolBarTitle() {
        return mToolbarTitle == null ? getTitle().toString() : mToolbarTitle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up arrow closes the screen, but super is still called and its result
            // returned.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancel the current request.
     */
    protected void cancelCurrentRequest() {
        // Does nothing when no request was stored.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * 等待进度条
     *
     * @param canCancel
     * @param finish
     * @param msg
     */
    protected void showMyProgressDialog(final boolean canCancel, final boolean finish, String msg) {
        // The dialog is indeterminate and the back key can cancel it. On cancel, mRequest is
        // aborted when canCancel is true and then the screen is closed when finish is true, so
        // showMyProgressDialog(true, false, msg) stops the request but keeps the screen.
        mMainProgressDialog = ProgressDialog.show(this, null, msg, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (canCancel) {
                    cancelCurrentRequest();
                }
                if (finish) {
                    finish();
                }
            }
        });
        // Touching outside no longer cancels, so only the back key reaches the cancel listener.
        mMainProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭进度条
     */
    protected void dismissMyProgressDialog() {
        // Does nothing if no dialog was ever shown.
        if (mMainProgressDialog != null) {
            mMainProgressDialog.dismiss();
        }
    }

    /**
     * 结果提示
     *
     * @param context
     * @param msg
     * @param finish  是否关闭界面
     */
    public static void showResult(final Context context, String msg, final boolean finish) {
        // The dialog can't be cancelled, so OK is the only way out. The screen is finished only
        // when finish is true and context is an Activity; with an application context, OK just
        // closes the dialog.
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }).create().show();
    }

    /**
     * Returns true only when result.status equals the OK status. A null result gives a generic
     * toast. A token-invalid or token-required status clears the login state and shows a dialog
     * whose OK opens ActivityLogin without finishing anything. Any other status shows the server
     * message as a toast.
     */
    public static boolean handleResponseStatus(final Context context, JsonBase result) {
        boolean handled = false;

        if (result == null) {
            Toast.makeText(context, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
        } else if (result.status == GlobalResult.OK.getStatus()) {
            handled = true;
        } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
            AppContext.getInstance().clearLoginState();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.common_dialog_tip)
                    .setMessage("登录超时，请重新登录！")
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, ActivityLogin.class);
                            context.startActivity(intent);
                        }
                    })
                    .create().show();
        } else {
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        }

        return handled;
    }

    /**
     * Makes the same decisions as the Context overload, but the token case goes through
     * jumpToLogin with isFinish true, so the calling activity is finished when the user taps OK.
     */
    public static boolean handleResponseStatus(final Activity activity, JsonBase result) {
        boolean handled = false;

        if (result == null) {
            Toast.makeText(activity, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
        } else if (result.status == GlobalResult.OK.getStatus()) {
            handled = true;
        } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
            jumpToLogin(activity, true);
        } else {
            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
        }

        return handled;
    }

    /**
     * Login state is cleared at once, before the user answers. The back key can't dismiss the
     * dialog; OK first finishes the activity when isFinish is set, then starts ActivityLogin.
     */
    public static void jumpToLogin(final Activity activity, final boolean isFinish) {
        AppContext.getInstance().clearLoginState();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_dialog_tip)
                .setMessage("登录超时，请重新登录！")
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            activity.finish();
                        }
                        Intent intent = new Intent(activity, ActivityLogin.class);
                        activity.startActivity(intent);
                    }
                })
                .create().show();
    }

    /**
     * 处理请求结果返回数据
     *
     * @param result
     * @return 是否数据返回成功
     */
    protected boolean handleResponseStatus(JsonBase result) {
        // Because this is an Activity, Java picks the more specific Activity overload, so a token
        // failure here finishes this screen before opening login.
        return handleResponseStatus(this, result);
    }

    /**
     * 是否登录
     *
     * @param jumpLoginActivity 没有登录时是否跳转到登录界面
     * @return 是否已登录
     */
    public final boolean checkLogin(boolean jumpLoginActivity) {
        // Returns true only when the AppContext instance exists and reports a login.
        AppContext ac = AppContext.getInstance();
        if (ac != null && ac.isLogin()) {
            return true;
        } else {
            if (jumpLoginActivity) {
                Intent intent = new Intent(this, ActivityLogin.class);
                // Login is opened but the method still returns false, so callers should stop the
                // action that needed login.
                startActivity(intent);
            }
            return false;
        }
    }

    /**
     * 键盘隐藏
     */
    protected void hideKeyboard() {
        // The soft keyboard is tied to the focused view's window token; with nothing focused,
        // nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Walks the UTF-16 chars and returns true at the first one that isEmojiCharacter rejects. An
     * emoji such as U+1F600 is stored as a surrogate pair whose first half, 0xD83D, lies in
     * neither allowed range, so any string holding it returns true. Control characters other than
     * tab, LF, CR and NUL also return true. An empty string returns false, and null throws at
     * length().
     */
    protected boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    // true for ordinary characters; surrogate halves (emoji) and other excluded chars give false
    private static boolean isEmojiCharacter(char codePoint) {
        // 0xD800 through 0xDFFF fall outside both ranges, which is what marks surrogate halves.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD));
    }

    protected void showMissingPermissionDialog() {
        showMissingPermissionDialog(this);
    }

    /**
     * Static so callers that aren't subclasses can show it. The dialog can't be cancelled, so the
     * user picks either Cancel, which only closes it, or 设置, which opens this app's system
     * settings page.
     */
    public static void showMissingPermissionDialog(final Activity activity) {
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
                .create()
                .show();
    }

    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
