/*
 * Holds an enriched goods record as a serializable bean. It has every field of Goods plus
 * category, a list of Channel records, effective start and end times, an award amount, forward and
 * visit counts and an isSeckill flag. Every member is a plain getter or setter with no checks.
 * Keeping related fields consistent, such as couponUrl against realCouponUrl or the start time
 * against the end time, is left to whoever fills the object.
 */
package com.privezo.ticket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class GoodsVO implements Serializable {
    private String address;
    /**
     * award is a BigDecimal, unlike price and sellPrice, which stay strings, so only award
     * supports exact decimal arithmetic without parsing.
     */
    private BigDecimal award;
    private Integer biz30day;
    /**
     * categoryId and categoryName are set independently, so nothing keeps the name in step with
     * the id.
     */
    private Long categoryId;
    private String categoryName;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * a change made through either side shows in the other. Java serialization of this object
     * succeeds only if the concrete List is itself serializable; Channel already is.
     */
    private List<Channel> channelList;
    private String coupon;
    private String couponUrl;
    private Date createTime;
    private String desc;
    private String detailPic;
    /**
     * The effective start and end times are independent Date fields. Nothing here requires the
     * start to precede the end or both to be set, so code that checks the time window must handle
     * either one being null.
     */
    private Date effectiveEndTime;
    private Date effectiveStartTime;
    /**
     * forwardNum and visitNum are boxed counts that stay null until set, so null has to be handled
     * separately from zero.
     */
    private Integer forwardNum;
    private String goodsUrl;
    private Long id;
    /**
     * isSeckill is a boxed Boolean read through getIsSeckill, so it can be null as well as true or
     * false, and a plain if on it unboxes and throws on null.
     */
    private Boolean isSeckill;
    private String name;
    private String pic;
    private String price;
    private String realCouponUrl;
    private String sellPrice;
    private String tag;
    private String thirdId;
    private String title;
    /**
     * useThreshold is a string rather than a number, so comparing it with a price needs parsing
     * first.
     */
    private String useThreshold;
    private Integer visitNum;

    public GoodsVO() {
    }

    public String getAddress() {
        return this.address;
    }

    public BigDecimal getAward() {
        return this.award;
    }

    public Integer getBiz30day() {
        return this.biz30day;
    }

    public Long getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public List<Channel> getChannelList() {
        return this.channelList;
    }

    public String getCoupon() {
        return this.coupon;
    }

    public String getCouponUrl() {
        return this.couponUrl;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getDetailPic() {
        return this.detailPic;
    }

    public Date getEffectiveEndTime() {
        return this.effectiveEndTime;
    }

    public Date getEffectiveStartTime() {
        return this.effectiveStartTime;
    }

    public Integer getForwardNum() {
        return this.forwardNum;
    }

    public String getGoodsUrl() {
        return this.goodsUrl;
    }

    public Long getId() {
        return this.id;
    }

    public Boolean getIsSeckill() {
        return this.isSeckill;
    }

    public String getName() {
        return this.name;
    }

    public String getPic() {
        return this.pic;
    }

    public String getPrice() {
        return this.price;
    }

    public String getRealCouponUrl() {
        return this.realCouponUrl;
    }

    public String getSellPrice() {
        return this.sellPrice;
    }

    public String getTag() {
        return this.tag;
    }

    public String getThirdId() {
        return this.thirdId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUseThreshold() {
        return this.useThreshold;
    }

    public Integer getVisitNum() {
        return this.visitNum;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAward(BigDecimal award) {
        this.award = award;
    }

    public void setBiz30day(Integer biz30day) {
        this.biz30day = biz30day;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDetailPic(String detailPic) {
        this.detailPic = detailPic;
    }

    public void setEffectiveEndTime(Date effectiveEndTime) {
        this.effectiveEndTime = effectiveEndTime;
    }

    public void setEffectiveStartTime(Date effectiveStartTime) {
        this.effectiveStartTime = effectiveStartTime;
    }

    public void setForwardNum(Integer forwardNum) {
        this.forwardNum = forwardNum;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsSeckill(Boolean isSeckill) {
        this.isSeckill = isSeckill;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRealCouponUrl(String realCouponUrl) {
        this.realCouponUrl = realCouponUrl;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUseThreshold(String useThreshold) {
        this.useThreshold = useThreshold;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }
}
