/*
 * Lists the user's own comments, each with a rating, point name, content, relative time and a
 * nested reply list. When a comment has more than 10 replies, the nested list gets a footer that
 * loads further reply pages. Tapping a row opens a dialog to copy the text, delete the comment on
 * the server, or open the charging point. Delete and load-more requests share one progress dialog
 * and one request field, so cancelling the dialog cancels whichever request was started last. A
 * deleted comment is removed from the list by position only after the server reports success.
 */
package com.lanmevia.chargestation.adapter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.api.APIForPoint;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonComment;
import com.lanmevia.chargestation.bean.JsonReplysList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.DateUtils;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.NestedListView;

import java.util.List;

/**
 * 功能描述：个人中心/我的评论 Adapter
 */

public class MyCommentAdapter extends BaseAdapter {

    public static final String TAG = MyCommentAdapter.class.getSimpleName();

    private List<JsonComment> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The one progress dialog shared by delete and load-more. showProgressDialog replaces it each
     * time.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The latest request started here, kept so that cancelling the dialog can cancel it. Each new
     * request overwrites it.
     */
    private StringRequest mRequest;

    public MyCommentAdapter(List<JsonComment> list, Context context) {
        mData = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first inflation, the reply footer is created and added before the nested list has any
        // adapter. bindReply later removes or re-adds it for each comment.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_my_comment, parent, false);
            holder.mParent = convertView;
            holder.mRatingComment = (RatingBar) convertView.findViewById(R.id.ratingbar_comment);
            holder.tvPointName = (TextView) convertView.findViewById(R.id.textview_point_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.textview_comment_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.textview_comment_time);
            holder.mNListView = (NestedListView) convertView.findViewById(R.id.nestedlistview_replies);
            // The nested list is passed as parent only to get layout params. The footer is
            // attached by addFooterView below.
            holder.mViewReplyListFoot = mInflater.inflate(R.layout.item_comment_reply_foot, holder.mNListView, false);
            holder.mTextReplyListFoot = (TextView) holder.mViewReplyListFoot.findViewById(R.id.textview_item_comment_reply_foot);
            holder.mNListView.addFooterView(holder.mViewReplyListFoot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    /**
     * position and item are captured for the dialog actions, so delete removes the index this row
     * had when it was bound.
     */
    private void bindView(final int position, ViewHolder holder) {
        final JsonComment item = mData.get(position);
        holder.mRatingComment.setRating(item.mark);
        // DateUtils turns commentDate into relative time text.
        holder.tvTime.setText(DateUtils.getTimeDifference(item.commentDate));
        holder.tvContent.setText(item.comment);
        holder.tvPointName.setText(item.pointName);
        bindReply(item, holder);
        holder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //复制、删除、进入充电点
                final String[] items = {"复制", "删除", "进入充电点"};
                new AlertDialog.Builder(mContext)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 copies the comment text to the clipboard, labelled with
                                // item.getName(). Choice 1 deletes the comment through the server.
                                // Choice 2 opens ActivityPointDetail with the point id under "Id".
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(item.getName(), item.comment);
                                    cmb.setPrimaryClip(clip);
                                    Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
                                } else if (which == 1) {
                                    deleteComment(position, item.id);
                                } else if (which == 2) {
                                    Intent intent = new Intent(mContext, ActivityPointDetail.class);
                                    intent.putExtra("Id", item.pointId);
                                    mContext.startActivity(intent);
                                }
                            }
                        })
                        .create().show();

            }
        });
    }

    private void bindReply(JsonComment item, ViewHolder hold) {
        if (item.replys != null && item.replys.size() > 0) {
            hold.mNListView.setVisibility(View.VISIBLE);
            // A new reply adapter is built on every bind for this comment's replies. Its add
            // callback redraws this whole comment list, while its delete callback only logs.
            final PointCommentReplyAdapter adapter = new PointCommentReplyAdapter(mContext, item.id, item.replys);
            adapter.setmOnDeleteListener(new PointCommentReplyAdapter.OnDeleteListener() {
                @Override
                public void onDelete(boolean result) {
                    if (result) {
                        Log.d(TAG, "onDelete  result true");
                    }
                }
            });
            adapter.setmOnAddListener(new PointCommentReplyAdapter.OnAddListener() {
                @Override
                public void onAdd(boolean result) {
                    if (result) {
                        notifyDataSetChanged();
                    }
                }
            });
            // 10 matches the page size used when loading more replies, so a comment with at most
            // 10 replies has no footer. For example, replyCount 25 keeps the footer, and
            // refreshReplyListFoot sets its label.
            if (item.replyCount <= 10) {
                if (hold.mNListView.getFooterViewsCount() > 0) {
                    hold.mNListView.removeFooterView(hold.mViewReplyListFoot);
                }
            } else {
                // The footer count check keeps a recycled row from getting a second footer.
                if (hold.mNListView.getFooterViewsCount() < 1) {
                    hold.mNListView.addFooterView(hold.mViewReplyListFoot);
                }
                refreshReplyListFoot(adapter, item, hold);
            }

            // The adapter is set after the footer change, so the list is built with this comment's
            // footer state.
            hold.mNListView.setAdapter(adapter);
        } else {
            // A comment with a null or empty reply list hides the nested list entirely.
            hold.mNListView.setVisibility(View.GONE);
        }
    }

    /**
     * To refresh the reply list foot view.
     *
     * @param adapter the reply list adapter.
     * @param item    the comment record.
     * @param hold    the comment Item view
     */
    private void refreshReplyListFoot(final PointCommentReplyAdapter adapter, final JsonComment item, final ViewHolder hold) {
        // While replies remain, the footer loads the next page. Otherwise it shows the no-more
        // label, and its listener is cleared so a recycled footer cannot load pages for another
        // comment.
        if (item.getRemainReplys() > 0) {
            hold.mTextReplyListFoot.setText("加载更多");
            hold.mTextReplyListFoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // Requests the page after the last one merged into item. For example,
                    // mPageIndex 1 requests page 2 with 10 replies per page.
                    final int pageIndex = item.mPageIndex + 1;
                    Log.d(TAG, "评论id:" + item.id + " 页码：" + pageIndex);
                    mRequest = APIForPoint.getPointCommentReplys(item.id, pageIndex, 10, new EHttpResponse() {
                        @Override
                        public void onEResponse(String response) {
                            JsonReplysList result = GsonUtils.toBean(JsonReplysList.class, response);
                            if (BaseActivity.handleResponseStatus(mContext, result)) {
                                Log.d(TAG, "评论回复 数据返回成功");
                                if (result.replyItems != null && result.replyItems.size() > 0) {
                                    // Merges the new replies, the server total and the page number
                                    // into the comment, then refreshes only the nested list.
                                    item.addReplys(result.total, pageIndex, result.replyItems);
                                    adapter.notifyDataSetChanged();
                                }
                                // Rerun after every successful response, even an empty page, so
                                // the footer turns to no-more once getRemainReplys reaches 0.
                                refreshReplyListFoot(adapter, item, hold);
                            }
                        }

                        @Override
                        public void onEErrorResponse(VolleyError error) {
                            Toast.makeText(mContext, "错误：服务器返回数据失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onEFinish() {
                            super.onEFinish();
                            // dismissProgressDialog checks isShowing, so calling it after the user
                            // has already cancelled the dialog does nothing.
                            dismissProgressDialog();
                        }
                    });

                }
            });
        } else {
            hold.mTextReplyListFoot.setText("没有更多了");
            hold.mTextReplyListFoot.setOnClickListener(null);
        }
    }


    /**
     * Shows progress and sends the delete for commentId. The row at position is removed only when
     * handleResponseStatus accepts the response, and nothing changes otherwise.
     */
    private void deleteComment(final int position, int commentId) {
        showProgressDialog();
        mRequest = APIForPoint.deleteComment(commentId, new EHttpResponse() {
            @Override
            public void onEResponse(String response) {
                JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                if (BaseActivity.handleResponseStatus(mContext, result)) {
                    // Removal goes by index, then notifyDataSetChanged rebinds rows, so later rows
                    // capture their new positions.
                    mData.remove(position);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "错误：服务器返回数据失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEFinish() {
                super.onEFinish();
                dismissProgressDialog();
            }
        });
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog first so only one is ever showing.
        dismissProgressDialog();
        // The dialog is indeterminate and cancellable. Cancelling it, for example with the back
        // key, cancels mRequest, the most recently started request.
        mProgressDialog = ProgressDialog.show(mContext,
                null, "提交中...", true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequest != null) {
                            mRequest.cancel();
                        }
                    }

                });
        // Touching outside does not close the dialog, so the request stops only on an explicit
        // cancel.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private final class ViewHolder {
        View mParent;
        RatingBar mRatingComment;
        TextView tvPointName;
        TextView tvContent;
        TextView tvTime;
        NestedListView mNListView;
        View mViewReplyListFoot;
        TextView mTextReplyListFoot;
    }
}
