/*
 * Adapter that feeds a list of comments on a charging point into a ListView, where each row shows
 * the author, car logo, relative date, text, avatar, rating, a summary of who praised it and a
 * nested list of replies. getView inflates a row once and caches its views in a Holder. bindView
 * then attaches the long-press, praise and reply handlers, each capturing the row's JsonComment,
 * and bindComment fills the views. Network actions go through APIForPoint, each storing its
 * request in mRequest so the shared progress dialog can cancel it. On success they change the
 * JsonComment in place and redraw only the affected parts of the row, and Holder.mBoundItem keeps
 * late praise callbacks from drawing onto a recycled row.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.api.APIForPoint;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonComment;
import com.lanmevia.chargestation.bean.JsonReplyResult;
import com.lanmevia.chargestation.bean.JsonReplysList;
import com.lanmevia.chargestation.dialog.DialogReplyComment;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.DateUtils;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.NestedListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PointCommentAdapter extends BaseAdapter {
    public static final String TAG = PointCommentAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The constructor stores the caller's list reference as given, so deleteComment's removals
     * change that same list.
     */
    private List<JsonComment> mData;
    /**
     * One progress dialog shared by comment deletion and reply paging; showProgressDialog replaces
     * it each time.
     */
    private ProgressDialog mProgressDialog;
    /**
     * A single reply dialog serves every row; each reply click re-targets it and swaps its success
     * listener before showing it.
     */
    private DialogReplyComment mDialog;
    /**
     * Only the most recently started request is kept, so cancelling the progress dialog cancels
     * that one alone.
     */
    private StringRequest mRequest;

    public PointCommentAdapter(Context context, List<JsonComment> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDialog = new DialogReplyComment(context);

        this.mData = list;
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
        // The row position doubles as the item id; comment ids are not used here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder hold = null;
        if (convertView == null) {
            hold = new Holder();
            // Passing the parent with attachToRoot false lets the layout params of item_comment
            // apply without adding the view to the ListView.
            convertView = mInflater.inflate(R.layout.item_comment, parent, false);
            hold.textName = (TextView) convertView.findViewById(R.id.item_pilecomment_username);
            hold.mImageCarLogo = (ImageView) convertView.findViewById(R.id.item_pilecomment_car_logo);
            hold.textDate = (TextView) convertView.findViewById(R.id.item_pilecomment_date);
            hold.textContent = (TextView) convertView.findViewById(R.id.item_pilecomment_content);
            hold.mImageUser = (ImageView) convertView.findViewById(R.id.item_pilecomment_userphoto);
            hold.mImagePraise = (ImageView) convertView.findViewById(R.id.imageview_comment_like);
            hold.mImageReply = (ImageView) convertView.findViewById(R.id.imageview_replay);
            hold.mRatingComment = (RatingBar) convertView.findViewById(R.id.ratingbar_comment);
            hold.mLayoutUserLike = (LinearLayout) convertView.findViewById(R.id.layout_item_comment_user_like);
            hold.mTextUserLike = (TextView) convertView.findViewById(R.id.textview_item_comment_user_like);
            //回复的内容
            hold.mViewDivideReply = convertView.findViewById(R.id.view_devide_reply);
            hold.mNListView = (NestedListView) convertView.findViewById(R.id.nestedlistview_replies);
            // 添加Footer视图 用于点击加载更多数据
            hold.mViewReplyListFoot = mInflater.inflate(R.layout.item_comment_reply_foot, hold.mNListView, false);
            hold.mTextReplyListFoot = (TextView) hold.mViewReplyListFoot.findViewById(R.id.textview_item_comment_reply_foot);
            hold.mNListView.addFooterView(hold.mViewReplyListFoot);

            convertView.setTag(hold);
        } else {
            hold = (Holder) convertView.getTag();
        }
        // Binding runs for both new and recycled views, so every listener and view state is reset
        // from the current item each time.
        bindView(position, hold);

        return convertView;
    }

    /**
     * Wires the row's click handlers to the comment at this position, then fills the views through
     * bindComment.
     */
    private void bindView(final int position, final Holder hold) {
        final JsonComment item = mData.get(position);
        // Records which comment this holder shows, so updatePraiseInfo can ignore praise responses
        // that arrive after the view was recycled for another row.
        hold.mBoundItem = item;
        hold.textContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int userId = AppContext.getInstance().getMyUserId();
                String[] strs;
                // Only the comment's author gets the second (delete) option, so which == 1 can
                // only happen for the user's own comment.
                if (userId == item.userId) {
                    strs = new String[]{"复制", "删除"};
                } else {
                    strs = new String[]{"复制"};
                }

                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setItems(strs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) mContext
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip label is the author's name and the copied text is
                                    // the comment body.
                                    ClipData clip = ClipData.newPlainText(item.getName(), item.comment);
                                    cmb.setPrimaryClip(clip);
                                    Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
                                } else if (which == 1) {
                                    // Uses the position captured when the row was bound, together
                                    // with the comment id sent to the server.
                                    deleteComment(position, item.id);
                                }
                            }
                        }).create();
                dialog.show();
                return false;
            }
        });
        hold.mImagePraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the praise tap only opens the login screen and sends no request.
                if (!AppContext.getInstance().isLogin()) {
                    //未登录
                    Intent intent = new Intent(mContext, ActivityLogin.class);
                    mContext.startActivity(intent);
                } else {
                    // praiseFlag chooses between undoing and adding the current user's praise.
                    if (item.praiseFlag) {
                        //取消点赞
                        mRequest = APIForPoint.undoPointCommentPraise(item.id, new EHttpResponse() {
                            @Override
                            public void onEResponse(String response) {
                                JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
                                if (BaseActivity.handleResponseStatus(mContext, jsonBase)) {
                                    //取消点赞成功
                                    item.praiseFlag = false;
                                    if (item.praiseInfos != null) {
                                        int userId = AppContext.getInstance().getMyUserId();
                                        for (int i = 0; i < item.praiseInfos.size(); i++) {
                                            if (item.praiseInfos.get(i).id == userId) {
                                                item.praiseInfos.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    // Redraws the icon and summary only if the holder is still
                                    // bound to this comment.
                                    updatePraiseInfo(item, hold);
                                }
                            }

                            @Override
                            public void onEErrorResponse(VolleyError error) {
                                // Network failure only logs and shows a toast; the item's praise
                                // state is left untouched.
                                Log.e(TAG, error.getMessage(), error.getCause());
                                Toast.makeText(mContext, "点赞失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onEFinish() {
                                super.onEFinish();
                            }
                        });
                    } else {
                        //点赞
                        mRequest = APIForPoint.doPointCommentPraise(item.id, new EHttpResponse() {
                            @Override
                            public void onEResponse(String response) {
                                JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
                                if (BaseActivity.handleResponseStatus(mContext, jsonBase)) {
                                    //点赞成功
                                    item.praiseFlag = true;
                                    if (item.praiseInfos == null) {
                                        item.praiseInfos = new ArrayList<>();
                                    }
                                    int userId = AppContext.getInstance().getMyUserId();
                                    String userName = AppContext.getInstance().getUserNickName();
                                    item.praiseInfos.add(new JsonComment.JsonCommentPraiseUser(userId, userName));
                                    updatePraiseInfo(item, hold);

                                } else if (jsonBase != null && jsonBase.status == GlobalResult.POINT_COMMENT_PRAISED.getStatus()) {
                                    //此评论已经点过赞
                                    item.praiseFlag = true;
                                    int userId = AppContext.getInstance().getMyUserId();
                                    String userName = AppContext.getInstance().getUserNickName();
                                    boolean praisedFlag = false;
                                    if (item.praiseInfos != null) {
                                        for (int i = 0; i < item.praiseInfos.size(); i++) {
                                            if (item.praiseInfos.get(i).id == userId) {
                                                praisedFlag = true;
                                                break;
                                            }
                                        }
                                        if (!praisedFlag) {
                                            item.praiseInfos.add(new JsonComment.JsonCommentPraiseUser(userId, userName));
                                            updatePraiseInfo(item, hold);
                                        }
                                    } else {
                                        item.praiseInfos = new ArrayList<>();
                                        item.praiseInfos.add(new JsonComment.JsonCommentPraiseUser(userId, userName));
                                        updatePraiseInfo(item, hold);
                                    }


                                }
                            }

                            @Override
                            public void onEErrorResponse(VolleyError error) {
                                // Same failure handling as the undo request: log plus toast, no
                                // state change.
                                Log.e(TAG, error.getMessage(), error.getCause());
                                Toast.makeText(mContext, "点赞失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onEFinish() {
                                super.onEFinish();
                            }
                        });
                    }

                }
            }
        });

        // 评论回复
        hold.mImageReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with praise, a reply tap without login only opens the login screen.
                if (!AppContext.getInstance().isLogin()) {
                    //未登录
                    Intent intent = new Intent(mContext, ActivityLogin.class);
                    mContext.startActivity(intent);
                } else {
                    // Points the shared dialog at this comment's id, author id and name before it
                    // is shown.
                    mDialog.setReplyToComment(item.id, item.userId, item.getName(),true);
                    mDialog.setOnReplaySuccessListener(new DialogReplyComment.OnReplaySuccessListener() {
                        @Override
                        public void onReplay(JsonReplyResult result) {
                            // The new reply from the dialog result is added to the comment, then
                            // the nested list is rebuilt and the divider rechecked.
                            item.addReply(result.reply);
                            bindReply(item, hold);
                            checkDivideLine(item, hold);
                        }
                    });
                    mDialog.show();
                }
            }
        });

        // View contents are filled after the listeners, so updatePraiseInfo already sees
        // mBoundItem set for this item.
        bindComment(item, hold);

    }

    /**
     * Fills the static fields, then the praise summary and the reply list for one comment.
     */
    private void bindComment(final JsonComment item, Holder hold) {
        hold.textName.setText(item.getName());
        // Only the first car logo is shown; its relative path is appended to the service root URL.
        if (item.carLogos != null && item.carLogos.size() > 0) {
            // Clearing the image first keeps a recycled row from briefly showing the previous
            // comment's logo while Picasso loads.
            hold.mImageCarLogo.setImageBitmap(null);
            String url = ChargeStationURL.getRootURL() + item.carLogos.get(0);
            Picasso.with(mContext).load(url).into(hold.mImageCarLogo);
        } else {
            // With no logo, any pending Picasso load into this view is cancelled so a recycled row
            // does not later receive another comment's logo.
            Picasso.with(mContext).cancelRequest(hold.mImageCarLogo);
            hold.mImageCarLogo.setImageBitmap(null);
        }

        // The comment date is shown as a time difference computed by DateUtils.
        hold.textDate.setText(DateUtils.getTimeDifference(item.commentDate));
        hold.textContent.setText(item.comment);
        // Avatar URL is root plus the relative image path; the loading placeholder shows meanwhile
        // and the default user picture replaces a failed load.
        String url = ChargeStationURL.getRootURL() + item.imageURL;
        Picasso.with(mContext)
                .load(url)
                .placeholder(R.drawable.ico_preimg_loading)
                .error(R.drawable.ico_me_default_user_pic)
                .fit()
                .into(hold.mImageUser);
        // The comment's mark drives the rating bar directly.
        hold.mRatingComment.setRating(item.mark);

        //点赞信息
        updatePraiseInfo(item, hold);

        // 回复列表
        bindReply(item, hold);
    }

    /**
     * Rebuilds the nested reply list from item.replys, creating a fresh PointCommentReplyAdapter
     * on every call.
     */
    private void bindReply(final JsonComment item, final Holder hold) {
        // 回复列表
        if (item.replys != null && item.replys.size() > 0) {
            hold.mNListView.setVisibility(View.VISIBLE);
            PointCommentReplyAdapter adapter = new PointCommentReplyAdapter(mContext, item.id, item.replys);
            // After a reply is deleted only the divider is rechecked, because it depends on
            // whether replies remain.
            adapter.setmOnDeleteListener(new PointCommentReplyAdapter.OnDeleteListener() {
                @Override
                public void onDelete(boolean result) {
                    if (result) {
                        checkDivideLine(item, hold);
                    }
                }
            });
            // A successful add in the reply adapter refreshes the whole outer list, rebinding
            // every visible row.
            adapter.setmOnAddListener(new PointCommentReplyAdapter.OnAddListener() {
                @Override
                public void onAdd(boolean result) {
                    if (result) {
                        notifyDataSetChanged();
                    }
                }
            });
            // 10 matches the page size used for paging in refreshReplyListFoot; e.g. replyCount 8
            // removes the footer, while 12 keeps it and sets its text.
            if (item.replyCount <= 10) {
                // 移除footview
                if (hold.mNListView.getFooterViewsCount() > 0) {
                    hold.mNListView.removeFooterView(hold.mViewReplyListFoot);
                }
            } else {
                if (hold.mNListView.getFooterViewsCount() < 1) {
                    hold.mNListView.addFooterView(hold.mViewReplyListFoot);
                }
                refreshReplyListFoot(adapter, item, hold);
            }
            // Footer changes come before setAdapter; on older platform versions ListView only
            // accepts a footer added before its adapter is set.
            hold.mNListView.setAdapter(adapter);

        } else {
            // With no replies the list is hidden but its previous adapter and footer are left in
            // place.
            hold.mNListView.setVisibility(View.GONE);
        }
    }

    //检查是否显示分割线
    private void checkDivideLine(JsonComment item, Holder hold) {
        // The divider between the praise line and the replies shows only when both have at least
        // one entry.
        if ((item.praiseInfos != null && item.praiseInfos.size() > 0)
                && (item.replys != null && item.replys.size() > 0)) {
            hold.mViewDivideReply.setVisibility(View.VISIBLE);
        } else {
            hold.mViewDivideReply.setVisibility(View.GONE);
        }
    }

    /**
     * 更新点赞信息
     * <p/>
     * 在点击时或者初始加载时 调用此方法
     *
     * @param item 评论信息
     * @param hold 评论控件
     */
    private void updatePraiseInfo(JsonComment item, Holder hold) {
        // Skips all drawing when the holder now shows a different comment, which happens when a
        // praise response arrives after the row was recycled.
        if (hold.mBoundItem != item) {
            return;
        }
        if (item.praiseFlag) {
            hold.mImagePraise.setImageResource(R.drawable.btn_map_comment_like);
        } else {
            hold.mImagePraise.setImageResource(R.drawable.btn_map_comment_like_normal);
        }
        // Builds "names + count + suffix": up to three names joined by a full-width comma, with
        // the count added when there is more than one.
        if (item.praiseInfos != null && item.praiseInfos.size() > 0) {
            //有点赞信息
            int count = item.praiseInfos.size();
            StringBuilder sb = new StringBuilder();
            // For more than three, only the first three names appear; e.g. five praises give
            // "A，B，C等5人觉得很赞".
            if (count > 3) {
                for (int i = 0; i < 3; i++) {
                    sb.append(item.praiseInfos.get(i).getUserName()).append("，");
                }
                // Removes the trailing separator left by the loop.
                sb.deleteCharAt(sb.length() - 1);
                sb.append("等").append(count).append("人");
            } else {
                for (int i = 0; i < item.praiseInfos.size(); i++) {
                    sb.append(item.praiseInfos.get(i).getUserName()).append("，");
                }
                sb.deleteCharAt(sb.length() - 1);
                // For two or three the count is still added, e.g. "A，B等2人觉得很赞", while a single
                // praise gives just "A觉得很赞".
                if (count > 1) {
                    sb.append("等").append(count).append("人");
                }
            }
            sb.append("觉得很赞");
            hold.mTextUserLike.setText(sb.toString());
            hold.mLayoutUserLike.setVisibility(View.VISIBLE);
        } else {
            //无点赞信息
            hold.mLayoutUserLike.setVisibility(View.GONE);
        }

        // The praise list may have just changed, so the divider visibility is recomputed here too.
        checkDivideLine(item, hold);
    }


    /**
     * 刷新 点击更多回复
     *
     * @param adapter  回复列表适配器
     * @param jsonItem 评论信息
     * @param hold     当前ViewHolder
     */
    private void refreshReplyListFoot(final PointCommentReplyAdapter adapter, final JsonComment jsonItem, final Holder hold) {
        // Sets the footer to load the next page while replies remain, or to show the end state
        // with no click handler.
        if (jsonItem.getRemainReplys() > 0) {
            // 仍可获取数据
            hold.mTextReplyListFoot.setText("加载更多");
            hold.mTextReplyListFoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // The next page is the comment's current page index plus one, requested with a
                    // page size of 10.
                    final int pageIndex = jsonItem.mPageIndex + 1;
                    Log.d(TAG, "评论id:" + jsonItem.id + " 页码：" + pageIndex);
                    mRequest = APIForPoint.getPointCommentReplys(jsonItem.id, pageIndex, 10, new EHttpResponse() {
                        @Override
                        public void onEResponse(String response) {
                            JsonReplysList info = GsonUtils.toBean(JsonReplysList.class, response);
                            if (BaseActivity.handleResponseStatus(mContext, info)) {
                                Log.d(TAG, "评论回复 数据返回成功");
                                if (info.replyItems != null && info.replyItems.size() > 0) {
                                    // Appends the page with the server's total and the page
                                    // number, then redraws the nested list.
                                    jsonItem.addReplys(info.total, pageIndex, info.replyItems);
                                    adapter.notifyDataSetChanged();
                                }
                                // Calls itself again so the footer text and listener reflect the
                                // new remaining count, switching to the end state once it reaches
                                // zero.
                                refreshReplyListFoot(adapter, jsonItem, hold);
                            }
                        }

                        @Override
                        public void onEErrorResponse(VolleyError error) {
                            // On failure only a toast is shown; the page index stays the same, so
                            // the next tap asks for the same page.
                            Toast.makeText(mContext, "错误：服务器返回数据失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onEFinish() {
                            super.onEFinish();
                            dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            // 没有更多的数据了
            hold.mTextReplyListFoot.setText("没有更多了");
            // The end-state footer drops its listener so taps no longer start requests.
            hold.mTextReplyListFoot.setOnClickListener(null);
        }
    }

    /**
     * Deletes a comment on the server and, on success, removes it from the list by position.
     */
    private void deleteComment(final int position, int commentId) {
        showProgressDialog();
        mRequest = APIForPoint.deleteComment(commentId, new EHttpResponse() {
            @Override
            public void onEResponse(String response) {
                JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
                if (BaseActivity.handleResponseStatus(mContext, jsonBase)) {
                    // Removal uses the position captured when the row was bound, then the whole
                    // list is redrawn.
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
        // Dismisses any open dialog first so only one progress dialog is visible at a time.
        dismissProgressDialog();
        // Indeterminate and cancelable; cancelling, for example with the back key, cancels
        // whichever request is stored in mRequest.
        mProgressDialog = ProgressDialog
                .show(
                        mContext,
                        null,
                        "提交中...",
                        true,
                        true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface dialog) {
                                if (mRequest != null) {
                                    mRequest.cancel();
                                }
                            }
                        });
        // Touches outside the dialog do not dismiss it, so only an explicit cancel stops the
        // request.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so callbacks may call it
        // unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Cached row views plus the comment currently bound to them; kept as the row view's tag.
     */
    private class Holder {
        TextView textName;
        ImageView mImageCarLogo;
        TextView textDate;
        TextView textContent;
        RatingBar mRatingComment;
        ImageView mImagePraise;
        ImageView mImageReply;
        ImageView mImageUser;
        LinearLayout mLayoutUserLike;
        TextView mTextUserLike;
        // 回复内容的分割线
        View mViewDivideReply;
        //回复列表
        NestedListView mNListView;
        //回复列表的footer
        View mViewReplyListFoot;
        //回复的footView中的文本
        TextView mTextReplyListFoot;
        // 当前绑定的评论
        JsonComment mBoundItem;
    }


}
