package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的评论列表（分页），Gson 解析；ActivityMyComment 读取 total 和 commentItems。
 */
public class JsonMyCommentList extends JsonBase {

    @SerializedName("total")
    public int total;
    @SerializedName("commentItems")
    public List<JsonComment> commentItems;
}
