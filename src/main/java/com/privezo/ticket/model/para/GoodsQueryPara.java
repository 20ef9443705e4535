package com.privezo.ticket.model.para;

import com.google.gson.annotations.SerializedName;

/**
 * Body of goods/query. A property left null is not sent, so it doesn't filter. name matches part
 * of the goods name; sort is a property and direction, e.g. "sellPrice +" or "biz30day -";
 * start and limit page the result.
 */
public class GoodsQueryPara {
    private Long categoryId;
    private Long channelId;
    private Integer limit;
    private String name;
    private String sort;
    private Integer start;
    /**
     * Flash-sale goods only when true. Callers write it as IsSeckill; it is sent as "isSeckill",
     * the name GoodsVO uses for the same flag.
     */
    @SerializedName("isSeckill")
    public Boolean IsSeckill;

    public Long getCategoryId() {
        return this.categoryId;
    }

    public Long getChannelId() {
        return this.channelId;
    }

    public Integer getLimit() {
        return this.limit;
    }

    public String getName() {
        return this.name;
    }

    public String getSort() {
        return this.sort;
    }

    public Integer getStart() {
        return this.start;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStart(Integer start) {
        this.start = start;
    }
}
