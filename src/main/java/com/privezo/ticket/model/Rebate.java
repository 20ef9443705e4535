/*
 * Holds one rebate record as a bean with getters and setters and no logic. It groups order
 * details, several BigDecimal amounts, a status code, contact fields and a user id and name.
 * Unlike the other model classes here it does not implement Serializable, so Java serialization of
 * it, or of any object holding it, throws NotSerializableException.
 */
package com.privezo.ticket.model;

import java.math.BigDecimal;
import java.util.Date;

public class Rebate {
    /**
     * createTime is a mutable Date held by reference, so later changes to the object that was
     * passed in show through getCreateTime.
     */
    private Date createTime;
    private String goodsName;
    private Long id;
    /**
     * orderAmount, rebateAmount, pRebateAmount and userRebateAmount are independent BigDecimal
     * fields. No sum or ratio between them is computed or enforced here, so any split must be
     * checked by the code that sets them.
     */
    private BigDecimal orderAmount;
    private String orderPic;
    private String orderSerial;
    private BigDecimal pRebateAmount;
    private String pTel;
    private BigDecimal rebateAmount;
    /**
     * refuseRemark is only a text field, and nothing here ties it to a particular status value.
     */
    private String refuseRemark;
    private String serial;
    /**
     * status is a boxed Integer that stays null until set, and this class gives none of its values
     * a meaning.
     */
    private Integer status;
    private String tel;
    private String userComment;
    private String userDesc;
    private Long userId;
    private String userName;
    private BigDecimal userRebateAmount;

    public Rebate() {
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public Long getId() {
        return this.id;
    }

    public BigDecimal getOrderAmount() {
        return this.orderAmount;
    }

    public String getOrderPic() {
        return this.orderPic;
    }

    public String getOrderSerial() {
        return this.orderSerial;
    }

    public BigDecimal getRebateAmount() {
        return this.rebateAmount;
    }

    public String getRefuseRemark() {
        return this.refuseRemark;
    }

    public String getSerial() {
        return this.serial;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getTel() {
        return this.tel;
    }

    public String getUserComment() {
        return this.userComment;
    }

    public String getUserDesc() {
        return this.userDesc;
    }

    public Long getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public BigDecimal getUserRebateAmount() {
        return this.userRebateAmount;
    }

    /**
     * The accessors for pRebateAmount and pTel keep a lowercase p after get and set. Under
     * JavaBeans naming rules this makes the derived property names match the field names exactly,
     * whereas getPRebateAmount would yield the property PRebateAmount.
     */
    public BigDecimal getpRebateAmount() {
        return this.pRebateAmount;
    }

    public String getpTel() {
        return this.pTel;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderPic(String orderPic) {
        this.orderPic = orderPic;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public void setRebateAmount(BigDecimal rebateAmount) {
        this.rebateAmount = rebateAmount;
    }

    public void setRefuseRemark(String refuseRemark) {
        this.refuseRemark = refuseRemark;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRebateAmount(BigDecimal userRebateAmount) {
        this.userRebateAmount = userRebateAmount;
    }

    public void setpRebateAmount(BigDecimal pRebateAmount) {
        this.pRebateAmount = pRebateAmount;
    }

    public void setpTel(String pTel) {
        this.pTel = pTel;
    }
}
