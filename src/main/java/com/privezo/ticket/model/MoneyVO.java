package com.privezo.ticket.model;

import java.math.BigDecimal;

/**
 * Wallet summary. interestRate is a fraction (0.0425 for 4.25%); interestTody is today's
 * interest. Any value may be null when the server leaves it out.
 */
public class MoneyVO {
    private BigDecimal balance;
    private BigDecimal deposit;
    private Integer depositCount;
    private BigDecimal interestRate;
    private BigDecimal interestTody;
    private BigDecimal totalInterest;

    public BigDecimal getBalance() {
        return this.balance;
    }

    public BigDecimal getDeposit() {
        return this.deposit;
    }

    public Integer getDepositCount() {
        return this.depositCount;
    }

    public BigDecimal getInterestRate() {
        return this.interestRate;
    }

    public BigDecimal getInterestTody() {
        return this.interestTody;
    }

    public BigDecimal getTotalInterest() {
        return this.totalInterest;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public void setDepositCount(Integer depositCount) {
        this.depositCount = depositCount;
    }

    public void setInterestRate(BigDecimal interestRate) {
        this.interestRate = interestRate;
    }

    public void setInterestTody(BigDecimal interestTody) {
        this.interestTody = interestTody;
    }

    public void setTotalInterest(BigDecimal totalInterest) {
        this.totalInterest = totalInterest;
    }
}
