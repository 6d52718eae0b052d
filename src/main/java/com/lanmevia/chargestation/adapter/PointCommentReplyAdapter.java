/*
 * A ListView adapter that shows the replies under one comment, one line per reply, with the
 * sender's and recipient's names coloured. A tap on your own reply offers copy or delete, and a
 * delete is sent to the server. A tap on anyone else's reply opens a reply dialog, or the login
 * screen if you are logged out. A long press on any reply offers copy only. Deletes and new
 * replies change the caller's list in place, refresh the list and notify the optional listeners.
 * One progress dialog and the latest request are shared, so cancelling the dialog cancels that
 * request.
 */
package com.lanmevia.chargestation.adapter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.api.APIForPoint;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonReply;
import com.lanmevia.chargestation.bean.JsonReplyResult;
import com.lanmevia.chargestation.dialog.DialogReplyComment;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.List;

public class PointCommentReplyAdapter extends BaseAdapter {
    /**
     * Format for replies with specialFlag set: the coloured sender name, a colon and the reply
     * text, with no recipient.
     */
    public static final String STR_1 = "<font color='#576b95'>%s</font>：%s";
    /**
     * Format for ordinary replies: the sender, a grey label, the recipient and the text, with both
     * names in the same colour as STR_1.
     */
    public static final String STR_2 = "<font color='#576b95'>%s</font> <font color='#999999'>回复</font> <font color='#576b95'>%s</font>：%s";

    /**
     * Keeps the caller's list itself, not a copy, so the deletes and additions below change that
     * list. New replies are posted against commentId.
     */
    PointCommentReplyAdapter(Context context, int commentId, List<JsonReply> list) {
        mContext = context;
        mCommentId = commentId;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the reply id, so ids of later rows shift after a
        // removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder hold;
        // The inflated root is cast to LinearLayout, so item_comment_reply must have one as its
        // root view. Recycled rows reuse the Holder kept in their tag.
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, parent, false);
            hold = new Holder();
            hold.mLayout = (LinearLayout) v;
            hold.mTextReply = (TextView) v.findViewById(R.id.textview_reply);
            v.setTag(hold);
        } else {
            v = convertView;
            hold = (Holder) v.getTag();
        }
        // Binding runs on both paths, because a recycled view still shows the reply it held
        // before.
        bindView(position, hold);
        return v;
    }

    private void bindView(final int position, Holder hold) {
        final JsonReply item = mData.get(position);
        // Every user-supplied piece goes through htmlText before it enters the markup. So a name
        // such as "a<b" shows literally instead of being parsed as a tag.
        if (item.specialFlag)
            hold.mTextReply.setText(Html.fromHtml(String.format(STR_1,
                    htmlText(item.getFromUserName()), htmlText(item.reply))));
        else
            hold.mTextReply.setText(Html.fromHtml(String.format(STR_2,
                    htmlText(item.getFromUserName()), htmlText(item.getToUserName()), htmlText(item.reply))));

        // Listeners are set again on every bind, so they capture this row's item and position and
        // replace those of the view's previous reply.
        hold.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int myUserId = AppContext.getInstance().getMyUserId();
                // Own replies are found by comparing the sender id with the logged-in user's id.
                // Every other reply goes to the reply-dialog branch.
                if (item.fromUserId == myUserId) {
                    // copy
                    // delete
                    new AlertDialog.Builder(mContext).setItems(new String[]{"复制", "删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the items array: 0 copies, 1 deletes.
                            if (which == 0) {
                                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip holds the raw reply text, not the HTML line, and its
                                // label is the sender name.
                                ClipData clip = ClipData.newPlainText(item.getFromUserName(),item.reply);
                                cmb.setPrimaryClip(clip);
                                Toast.makeText(mContext,"已复制",Toast.LENGTH_SHORT).show();
                            } else if (which == 1) {
                                deleteReply(position, item.id);
                            }
                        }
                    }).create().show();
                } else {
                    // replyTo
                    DialogReplyComment dialog = new DialogReplyComment(mContext);
                    // The new reply goes to the same comment but is addressed to this reply's
                    // sender.
                    dialog.setReplyToComment(mCommentId, item.fromUserId, item.getFromUserName(), false);
                    dialog.setOnReplaySuccessListener(new DialogReplyComment.OnReplaySuccessListener() {
                        @Override
                        public void onReplay(JsonReplyResult replyResult) {
                            // The server's reply is appended to the end of the shared list, and
                            // onAdd(true) tells the owner that a row was added.
                            mData.add(replyResult.reply);
                            notifyDataSetChanged();
                            if (mOnAddListener != null) {
                                mOnAddListener.onAdd(true);
                            }
                        }
                    });
                    // The login check runs after the dialog is built. When logged out, the dialog
                    // is never shown, the login activity starts and nothing is added.
                    if (AppContext.getInstance().isLogin()) {
                        dialog.show();
                    } else {
                        Intent intent = new Intent(mContext, ActivityLogin.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Returning true consumes the long press, so the tap menu above does not also open.
        hold.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(mContext).setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            //copy
                            ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(item.getFromUserName(),item.reply);
                            cmb.setPrimaryClip(clip);
                            Toast.makeText(mContext,"已复制",Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create().show();

                return true;
            }
        });
    }

    private static String htmlText(String text) {
        // Null passes through, and String.format then prints it as "null". For example, a missing
        // recipient name shows as "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Removes the row at the position captured when the row was bound, and only after the server
     * accepts the delete for this reply id.
     */
    private void deleteReply(final int position, int replyId) {
        showProgressDialog();
        mRequest = APIForPoint.deleteReply(replyId, new EHttpResponse() {
            @Override
            public void onEResponse(String json) {
                JsonBase jb = GsonUtils.toBean(JsonBase.class, json);
                // Only a response that handleResponseStatus returns true for removes the row.
                // Otherwise the list is untouched and onDelete is not called.
                if (BaseActivity.handleResponseStatus(mContext, jb)) {
                    mData.remove(position);
                    notifyDataSetChanged();
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.onDelete(true);
                    }
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                // On a Volley error the list is untouched and the listener gets onDelete(false).
                Toast.makeText(mContext, "错误：服务器返回数据失败！", Toast.LENGTH_SHORT).show();
                if (mOnDeleteListener != null)
                    mOnDeleteListener.onDelete(false);
            }

            @Override
            public void onEFinish() {
                super.onEFinish();
                // Closes the progress dialog opened by showProgressDialog at the start of
                // deleteReply.
                dismissProgressDialog();
            }
        });

    }

    /**
     * At most one progress dialog is tracked. showProgressDialog replaces it, and
     * dismissProgressDialog closes it.
     */
    private ProgressDialog mDialog;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void showProgressDialog() {
        // Any earlier dialog is closed first, so a second delete doesn't leave an orphan dialog on
        // screen.
        dismissProgressDialog();

        // The dialog is cancelable, and cancelling it with the back key cancels the request stored
        // in mRequest.
        mDialog = ProgressDialog.show(mContext, null, "提交中...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequest != null)
                            mRequest.cancel();
                    }
                });
        // Touching outside does not cancel, so only the back key can abort a running delete.
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    private List<JsonReply> mData;
    private int mCommentId;
    private Context mContext;
    private OnDeleteListener mOnDeleteListener;

    public void setmOnDeleteListener(OnDeleteListener mOnDeleteListener) {
        this.mOnDeleteListener = mOnDeleteListener;
    }

    public interface OnDeleteListener {
        void onDelete(boolean isSuccess);
    }

    private OnAddListener mOnAddListener;

    public void setmOnAddListener(OnAddListener mOnAddListener) {
        this.mOnAddListener = mOnAddListener;
    }

    public interface OnAddListener {
        void onAdd(boolean isSuccess);
    }

    /**
     * The most recent delete request, read by the progress dialog's cancel listener.
     */
    private StringRequest mRequest;

    private class Holder {
        TextView mTextReply;
        LinearLayout mLayout;
    }
}
