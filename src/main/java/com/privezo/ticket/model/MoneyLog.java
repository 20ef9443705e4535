package com.privezo.ticket.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One entry of the account or deposit log. type is a code such as "deposit", "daily-interest",
 * "draw" or "0"/"1"/"2"; amount is signed, negative for money going out.
 */
public class MoneyLog {
    private BigDecimal amount;
    private Date createTime;
    private String type;

    public BigDecimal getAmount() {
        return this.amount;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getType() {
        return this.type;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setType(String type) {
        this.type = type;
    }
}
