/*
 * Builds the requests for charge point comments: reading comments and their replies page by page,
 * deleting a comment or a reply, and adding or removing a praise on a comment. Each method fills a
 * form map with model.* fields and hands it to ChargeStationAPI.postWithToken, returning the
 * StringRequest that call produces.
 */
package com.lanmevia.chargestation.api;

import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.net.EHttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 充电点接口
 */
public class APIForPoint {

    /**
     * pageIndex and pageSize are sent as given, with no range check, so their meaning is up to the
     * server.
     */
    public static StringRequest getPointComments(int pointId, int pageIndex, int pageSize, EHttpResponse response) {
        String URL = ChargeStationURL.format("/station/comment!get.do");
        Map<String, String> params = new HashMap<>();
        params.put("model.pointId", pointId + "");
        params.put("model.pageIndex", pageIndex + "");
        params.put("model.pageSize", pageSize + "");

        return ChargeStationAPI.postWithToken(URL, params, response);
    }

    /**
     * The parent comment is named by model.chargePointCommentId, the same key that deleteComment
     * and both praise calls use.
     */
    public static StringRequest getPointCommentReplys(int pointCommentId, int pageIndex, int pageSize, EHttpResponse response) {
        String URL = ChargeStationURL.format("/station/comment!getReplys.do");
        Map<String, String> params = new HashMap<>();
        params.put("model.chargePointCommentId", pointCommentId + "");
        params.put("model.pageIndex", pageIndex + "");
        params.put("model.pageSize", pageSize + "");

        return ChargeStationAPI.postWithToken(URL, params, response);
    }

    /**
     * A reply is addressed by model.replyId alone, with no comment id.
     */
    public static StringRequest deleteReply(int replyId, EHttpResponse response) {
        String URL = ChargeStationURL.format("/station/comment!deleteReply.do");
        Map<String, String> params = new HashMap<>();
        params.put("model.replyId", replyId + "");
        return ChargeStationAPI.postWithToken(URL, params, response);
    }

    public static StringRequest deleteComment(int commentId, EHttpResponse response) {
        String URL = ChargeStationURL.format("/station/comment!delete.do");
        Map<String, String> params = new HashMap<>();
        params.put("model.chargePointCommentId", commentId + "");

        return ChargeStationAPI.postWithToken(URL, params, response);
    }

    /**
     * Adding and removing a praise differ only in the endpoint path; both send just the comment
     * id.
     */
    public static StringRequest doPointCommentPraise(int pointCommentId, EHttpResponse response) {
        String URL = ChargeStationURL.format("/user/praise!comment.do");
        Map<String, String> params = new HashMap<>();
        params.put("model.chargePointCommentId", pointCommentId + "");

        return ChargeStationAPI.postWithToken(URL, params, response);
    }

    public static StringRequest undoPointCommentPraise(int pointCommentId, EHttpResponse response) {
        String URL = ChargeStationURL.format("/user/praise!undoComment.do");
        Map<String, String> params = new HashMap<>();
        params.put("model.chargePointCommentId", pointCommentId + "");

        return ChargeStationAPI.postWithToken(URL, params, response);
    }


}
