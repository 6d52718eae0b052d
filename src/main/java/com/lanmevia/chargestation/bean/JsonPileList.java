/*
 * Gson model of one page of a pile listing, holding paging fields and the piles on the current
 * page on top of JsonBase.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonPileList extends JsonBase {

	@SerializedName("pageIndex")
	public int pageIndex;//页号
	@SerializedName("pageSize")
	public int pageSize;//每页大小
	@SerializedName("total")
	public int total;//电桩总数
	@SerializedName("pileList")
	public List<JsonSimplePile> pileList;//当前页电桩列表
}
