package com.lanmevia.chargestation.bean;

/**
 * 我的评论列表（分页），与站点评论列表同形；ActivityMyComment 读取 total 和 commentItems。
 */
public class JsonMyCommentList extends JsonCommentList {
}
