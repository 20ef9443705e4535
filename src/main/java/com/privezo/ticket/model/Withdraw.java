package com.privezo.ticket.model;

import java.math.BigDecimal;

/**
 * Withdrawal request: the Alipay account, the account holder's name and the amount in yuan.
 */
public class Withdraw {
    private String alipay;
    private BigDecimal amount;
    private String name;

    public String getAlipay() {
        return this.alipay;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public String getName() {
        return this.name;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }
}
