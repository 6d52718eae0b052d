/*
 * Comment model filled by Gson, plus client-side state for paging its replies. getRemainReplys
 * combines the server's replyCount with the loaded replys list and mReplyCountOfAdd, which
 * addReply and addReplys keep current as replies are posted locally or loaded page by page. Names
 * pass through confusionUserName on read, so phone-number-like names are masked while the raw
 * value stays stored.
 */
package com.lanmevia.chargestation.bean;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsonComment {

    public static final String TAG = JsonComment.class.getSimpleName();

    /* 回复每页个数 */
    public static final int PAGE_SIZE_REPLYS = 10;

    @SerializedName("id")
    public int id;
    @SerializedName("userId")
    public int userId;
    @SerializedName("pointId")
    public int pointId;
    /**
     * Private so that reads go through getName, which masks it; setName stores the raw value.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("imageURL")
    public String imageURL;
    @SerializedName("ownerImageURLs")
    public List<String> carLogos;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("pointAddress")
    public String pointAddress;
    @SerializedName("comment")
    public String comment;
    @SerializedName("commentImageURLs")
    public List<String> commentImageURLs;
    @SerializedName("commentDate")
    public Date commentDate;
    @SerializedName("replyCount")
    public int replyCount;
    @SerializedName("praiseFlag")
    public boolean praiseFlag;
    @SerializedName("praiseInfos")
    public List<JsonCommentPraiseUser> praiseInfos;
    @SerializedName("mark")
    public int mark;
    @SerializedName("replys")
    public List<JsonReply> replys;

    /* 添加回复的数量，当增加回复的时候+1，为了计算剩余评论数量 */
    public int mReplyCountOfAdd = 0;
    /* 当前回复页码数，加载下一页回复的时候要使用，用于请求网络 */
    public int mPageIndex = 1;

    /**
     * 获取当前的剩余回复个数，通过评论总数-已下载回复数获得
     *
     * @return 剩余回复个数
     */
    public int getRemainReplys() {
        final int remainReplys;
        // Example: replyCount 25, one page of 10 loaded and 1 posted locally gives 25 - 11 + 1 =
        // 15; a local post raises both the list size and the counter, so it leaves the result
        // unchanged.
        if (replys == null) {
            /* 如果回复列表为空，说明没有下载过，所以剩余回复个数就是当前回复数 */
            remainReplys = replyCount;
        } else {
            /* 剩余 = 总数 - 已下载的 + 自己添加的 */
            remainReplys = replyCount - replys.size() + mReplyCountOfAdd;
            Log.d(TAG, "剩余回复个数：" + remainReplys);
            // A negative result means the counts disagree; it is logged and 0 is returned instead.
            if (remainReplys < 0) {
                Log.e(TAG, "不合法情景：剩余回复数为负数，说明剩余回复计数错误！");
                return 0;
            }
        }
        return remainReplys;
    }

    /**
     * 新增一回复信息
     *
     * @param reply 新增的回复信息
     */
    public void addReply(JsonReply reply) {
        // The counter rises along with the list so getRemainReplys does not count the local post
        // against the server total.
        mReplyCountOfAdd++;
        if (replys == null) {
            replys = new ArrayList<JsonReply>();
        }
        replys.add(reply);
    }

    /**
     * 新增多个回复，在加载更多的时候使用
     *
     * @param total    总数
     * @param curPage  当前页
     * @param newReply 新加载的回复
     */
    public void addReplys(int total, int curPage, List<JsonReply> newReply) {
        // A null page is ignored entirely, including the page index update.
        if (newReply == null) {
            return;
        }
        // mReplyCountOfAdd is left alone here, since loaded replies are already part of
        // replyCount.
        mPageIndex = curPage;
        if (replys == null) {
            Log.e(TAG, "不合法情景：加载了更多回复，但是原来的回复列表是空的！");
            replys = new ArrayList<JsonReply>();
        }
        replys.addAll(newReply);
    }

    public String getName() {
        return confusionUserName(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 当用户名是手机号码时进行处理，格式：123****1345
     *
     * @param oriName 原始用户名
     * @return 处理后的用户名，如果不是手机号码直接返回原字符串
     */
    public static String confusionUserName(String oriName) {
        // Null or empty names return a fixed placeholder text rather than null.
        if (oriName == null || oriName.equals("")) {
            return "用户名空";
        }
        if (oriName.length() != 11) {
            return oriName;
        }
        boolean isMobileNumber = true;
        // Only a string of exactly 11 ASCII digits is masked; e.g. "12345678901" becomes
        // "123****8901", keeping the first three and last four characters.
        for (char thisChar : oriName.toCharArray()) {
            if (!(thisChar >= '0' && thisChar <= '9')) {
                isMobileNumber = false;
                break;
            }
        }
        if (isMobileNumber) {
            return oriName.substring(0, 3) + "****" + oriName.substring(7, 11);
        }
        return oriName;
    }

    /**
     * Praise entry whose userName is masked on read by the same rule as the comment author's name.
     */
    public static class JsonCommentPraiseUser {
        @SerializedName("id")
        public int id;
        @SerializedName("userName")
        private String userName;

        public JsonCommentPraiseUser(int id, String userName) {
            this.id = id;
            this.userName = userName;
        }

        public String getUserName() {
            return confusionUserName(userName);
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
