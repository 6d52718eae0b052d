/*
 * Bottom sheet that shares a web link with a title to a WeChat chat, WeChat Moments or QQ.
 * onCreate inflates the layout through the Activity context, and setupView wires the three
 * buttons. Each click builds the platform's message from the url and name given to the constructor
 * and hands it to that platform's SDK. QQ outcomes come back through a listener that toasts them.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.util.TencentUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class DialogShare extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity: it is cast for inflation, for the QQ share call and for the listener's
     * toasts.
     */
    private Context context;
    private String url;
    private String name;

    public DialogShare(Context context, String url, String name) {
        super(context);
        this.context = context;
        this.url = url;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.share_dialog);
            View mView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.dialog_share, null);
            setContentView(mView);

            getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        setupView();
    }

    /**
     * Any touch not consumed by the share buttons, for example one outside the window, closes the
     * sheet.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    private void setupView() {
        findViewById(R.id.share_friends).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_friends:
                share2weixin(1);
                break;
            case R.id.share_wechat:
                share2weixin(0);
                break;
            case R.id.share_qq:
                share2Tencent();
                break;
            default:
                break;
        }
    }

    /**
     * flag goes straight into req.scene: the friends button passes 1 and the chat button passes 0.
     * The API object comes from the application singleton, and when the client is missing only a
     * toast is shown.
     */
    private void share2weixin(int flag) {
        IWXAPI msgApi = AppContext.getInstance().getWxApi();

        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            msg.title = name;
            msg.description = "这款APP使用方便可靠，分享一下";
            // The thumbnail is decoded from the app logo drawable on every share.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

            msg.setThumbImage(thumb);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用于唯一标识一个请求
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // 0 发送到聊天界面，1 发送到朋友圈
            req.scene = flag;
            // 调用api接口，发送数据到微信
            msgApi.sendReq(req);
        }
    }

    private void share2Tencent() {
        // A new Tencent instance is created on each share from the app key kept in string
        // resources.
        Tencent mTencent = Tencent.createInstance(context.getResources().getString(R.string.qq_share_key), context);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", name);                      //必填 分享的标题
        params.putString("summary", "这款APP使用方便可靠，分享一下");
        params.putString("targetUrl", url);   //必填 分享的URL
        // The QQ card uses a server-hosted image whose absolute URL is built from the API root,
        // not the local drawable used for WeChat.
        String imageUrl = ChargeStationURL.getAbsoluteApiUrlFromRoot("/uploads/user/finally_logo.png");
        params.putString("imageUrl", imageUrl);
        mTencent.shareToQQ((Activity) context, params, qqShareListener);
    }

    /**
     * Each outcome, including cancel, is shown as a toast prefixed with the callback name. Errors
     * also pass an extra "e" argument to the helper.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            TencentUtil.toastMessage((Activity) context, "onCancel: ");
        }

        @Override
        public void onComplete(Object response) {
            TencentUtil.toastMessage((Activity) context, "onComplete: " + response.toString());
        }

        @Override
        public void onError(UiError e) {
            TencentUtil.toastMessage((Activity) context, "onError: " + e.errorMessage, "e");
        }
    };
}
