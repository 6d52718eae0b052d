/*
 * Base fragment that keeps one progress dialog and one network request, so that cancelling the
 * dialog cancels the request. Subclasses store their current request in mMainRequest before
 * showing the dialog. handleResponseStatus is a static helper that turns a parsed server result
 * into either success or user feedback. That feedback is a toast, or a forced login prompt when
 * the token is invalid or missing.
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
 * 此Fragment的作用是处理进度对话框
 */
public class EBaseFragment extends Fragment
{
    protected ProgressDialog mMainProgressDialog;
    protected StringRequest mMainRequest;

    /**
     * 显示可取消对话框
     */
    protected void showMyProgressDialog(Context context, String text)
    {
        // The dialog is indeterminate and cancelable. With touches outside turned off below, only
        // the back key cancels it, which triggers cancelCurrentRequest.
        mMainProgressDialog=ProgressDialog.show(context, null, text,
                true, true, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        cancelCurrentRequest(); // 取消当前网络请求
                    }
                });
        mMainProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected void cancelCurrentRequest()
    {
        // Does nothing when no request has been stored.
        if(mMainRequest!=null)
            mMainRequest.cancel();
    }

    protected void dismissMyProgressDialog()
    {
        if(mMainProgressDialog!=null)
            mMainProgressDialog.dismiss();
    }

    /* -- 通用方法 -- */

    /**
     * 处理服务器响应结果
     * @return 返回当前错误码是否正确
     */
    public static boolean handleResponseStatus(final Context context, JsonBase result)
    {
        // Returns true only for status OK. Null results, login errors and other statuses all give
        // feedback and return false, so callers should go on only when it returns true.
        boolean flag=false;
        if(result==null)
        {
            Toast.makeText(context, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
        }
        else if(result.status==GlobalResult.OK.getStatus())
        {
            flag=true;
        }
        else if(needLogin(result))
        {
            showLoginDialog(context);
        }
        else
        {
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    /**
     * @return 返回状态信息是否需要重新登录
     */
    private static boolean needLogin(JsonBase result)
    {
        return result.status==GlobalResult.TOKEN_INVALID.getStatus()
                || result.status==GlobalResult.TOKEN_REQUIRED.getStatus();
    }

    /**
     * 提示用户重新登录
     */
    private static void showLoginDialog(final Context context)
    {
        // Login state is cleared before asking, so the user is already treated as logged out
        // before pressing OK.
        AppContext.getInstance().clearLoginState();
        // The dialog is not cancelable, so the user must press OK, which opens ActivityLogin from
        // the given context.
        new AlertDialog.Builder(context).setTitle(R.string.common_dialog_tip)
                .setMessage("登录超时，请重新登录！")
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent=new Intent(context, ActivityLogin.class);
                        context.startActivity(intent);
                    }
                }).create().show();
    }
}
