package com.privezo.ticket.model;

/**
 * Entry type of the user/accountLog call, which the screens don't make (they read MoneyLog from
 * authed/account/log); no property of it is read.
 */
public class AccountLog {
}
