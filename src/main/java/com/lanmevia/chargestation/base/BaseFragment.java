/*
 * Base fragment offering a progress dialog that cancels a Volley request, plus the same
 * server-status handling as the activity base. A subclass stores its request in mMainRequest,
 * calls showMyProgressDialog, and later calls dismissMyProgressDialog. handleResponseStatus
 * returns true only for the OK status and routes token failures through needLogin and
 * showLoginDialog.
 */
package com.lanmevia.chargestation.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.util.GlobalResult;

/**
 * 公共方法
 */
public class BaseFragment extends Fragment {
    protected ProgressDialog mMainProgressDialog;
    protected StringRequest mMainRequest;

    /**
     * 可关闭的进度条
     *
     * @param msg 提示信息
     */
    protected void showMyProgressDialog(Context context, String msg) {
        // The context is passed in because a fragment isn't one. The back key cancels the dialog
        // and always cancels mMainRequest, while touching outside does nothing.
        mMainProgressDialog = ProgressDialog.show(context, null, msg, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelCurrentRequest();
            }
        });
        mMainProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 取消当前请求
     */
    protected void cancelCurrentRequest() {
        // Does nothing when no request was stored; once a request is cancelled, Volley doesn't
        // deliver its response.
        if (mMainRequest != null) {
            mMainRequest.cancel();
        }
    }

    /**
     * 关闭进度条
     */
    protected void dismissMyProgressDialog() {
        if (mMainProgressDialog != null) {
            mMainProgressDialog.dismiss();
        }
    }

    /**
     * A null result gives a generic toast, OK returns true, a token status opens the login dialog,
     * and other codes show the server message; every path except OK returns false.
     */
    public static boolean handleResponseStatus(Context context, JsonBase result) {
        boolean handled = false;

        if (result == null) {
            Toast.makeText(context, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
        } else if (result.status == GlobalResult.OK.getStatus()) {
            handled = true;
        } else if (needLogin(result)) {
            showLoginDialog(context);
        } else {
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        }

        return handled;
    }

    /**
     * True for either the token-invalid or the token-required status.
     */
    private static boolean needLogin(JsonBase result) {
        return result.status == GlobalResult.TOKEN_INVALID.getStatus() ||
                result.status == GlobalResult.TOKEN_REQUIRED.getStatus();
    }

    private static void showLoginDialog(final Context context) {
        // Login state is cleared before the dialog shows; OK opens ActivityLogin but, unlike the
        // activity helper, finishes nothing.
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
    }
}
