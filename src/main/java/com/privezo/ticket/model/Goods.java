/*
 * Holds one goods record as a serializable bean that uses the implicit no-argument constructor,
 * with a getter and setter for each field and no logic. GoodsVO repeats every field here and adds
 * more, but neither class defines a conversion to the other.
 */
package com.privezo.ticket.model;

import java.io.Serializable;
import java.util.Date;

public class Goods implements Serializable {
    private String address;
    /**
     * biz30day is a boxed Integer that stays null until set, so unboxing it without a check throws
     * NullPointerException.
     */
    private Integer biz30day;
    private String coupon;
    private String couponUrl;
    /**
     * createTime is a mutable Date stored and returned by reference, so changing the object a
     * caller passed in or got back also changes this record.
     */
    private Date createTime;
    private String desc;
    private String detailPic;
    private String goodsUrl;
    /**
     * id is a boxed Long that stays null until setId is called.
     */
    private Long id;
    private String name;
    private String pic;
    /**
     * price and sellPrice are kept as strings, not numbers, so comparing or adding them needs
     * parsing first, and nothing here checks that they hold numeric text.
     */
    private String price;
    private String sellPrice;
    private String tag;
    private String thirdId;
    private String title;

    public String getAddress() {
        return this.address;
    }

    public Integer getBiz30day() {
        return this.biz30day;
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

    public String getGoodsUrl() {
        return this.goodsUrl;
    }

    public Long getId() {
        return this.id;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBiz30day(Integer biz30day) {
        this.biz30day = biz30day;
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

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public void setId(Long id) {
        this.id = id;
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
}
