/*
 * Stand-in for the QQ open SDK (a sign-in and share service that no package registry serves).
 * There is no QQ to hand the share to here, so shareToQQ reports through the listener's onError
 * that the QQ client is not there.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError("您还未安装QQ客户端，无法分享"));
        }
    }
}
