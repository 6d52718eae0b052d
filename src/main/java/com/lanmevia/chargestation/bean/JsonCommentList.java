/*
 * Gson target for a paged comment answer, adding two fields to JsonBase.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 站点评论列表（分页），Gson 解析；FragmentComments 读取 total 和 commentItems。
 */
public class JsonCommentList extends JsonBase {

    /**
     * Counts all comments, so it can exceed commentItems.size() for one page; it stays 0 when the
     * field is absent.
     */
    @SerializedName("total")
    public int total;
    @SerializedName("commentItems")
    public List<JsonComment> commentItems;
}
