package com.privezo.ticket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Serializable account record passed between the profile screens as the "user" extra. Every
 * property is boxed or a reference, so a fresh User sends only the properties that were set.
 * sex is 1 for man and 2 for woman; pid is the referrer's id; unreadNotify holds the unread
 * notification ids separated by commas.
 */
public class User implements Serializable {
    private String alipay;
    private String applicationId;
    private String avatar;
    private BigDecimal balance;
    private String email;
    private Long id;
    private String lastLoginDevice;
    private String name;
    private String nickName;
    private Long pid;
    private String pushToken;
    private Date qrcodeExpiried;
    private String qrcodeTicket;
    private String recommendCode;
    private Integer recommendCount;
    private Integer sex;
    private String source;
    private String tbThirdId;
    private String tel;
    private String unreadNotify;
    private String wx;

    public String getAlipay() {
        return this.alipay;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public BigDecimal getBalance() {
        return this.balance;
    }

    public String getEmail() {
        return this.email;
    }

    public Long getId() {
        return this.id;
    }

    public String getLastLoginDevice() {
        return this.lastLoginDevice;
    }

    public String getName() {
        return this.name;
    }

    public String getNickName() {
        return this.nickName;
    }

    public Long getPid() {
        return this.pid;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public Date getQrcodeExpiried() {
        return this.qrcodeExpiried;
    }

    public String getQrcodeTicket() {
        return this.qrcodeTicket;
    }

    public String getRecommendCode() {
        return this.recommendCode;
    }

    public Integer getRecommendCount() {
        return this.recommendCount;
    }

    public Integer getSex() {
        return this.sex;
    }

    public String getSource() {
        return this.source;
    }

    public String getTbThirdId() {
        return this.tbThirdId;
    }

    public String getTel() {
        return this.tel;
    }

    public String getUnreadNotify() {
        return this.unreadNotify;
    }

    public String getWx() {
        return this.wx;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastLoginDevice(String lastLoginDevice) {
        this.lastLoginDevice = lastLoginDevice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setQrcodeExpiried(Date qrcodeExpiried) {
        this.qrcodeExpiried = qrcodeExpiried;
    }

    public void setQrcodeTicket(String qrcodeTicket) {
        this.qrcodeTicket = qrcodeTicket;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public void setRecommendCount(Integer recommendCount) {
        this.recommendCount = recommendCount;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTbThirdId(String tbThirdId) {
        this.tbThirdId = tbThirdId;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUnreadNotify(String unreadNotify) {
        this.unreadNotify = unreadNotify;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
