/*
 * Carries a success flag and a message. The setters return this so calls can chain, and new
 * instances start as successful.
 */
package com.privezo.ticket.base.model;

public class BaseResult {
	public static final BaseResult SUCCESS = new BaseResult();
	/**
	 * FAIL is built by chaining setSuccess(false) on a fresh instance.
	 */
	public static final BaseResult FAIL = new BaseResult().setSuccess(false);
	
	private boolean success;
	
	public BaseResult() {
		success = true;
		message = "";
	}
	
	private String message;
	
	public boolean isSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
	public BaseResult setSuccess(boolean success) {
		this.success = success;
		return this;
	}
	public BaseResult setMessage(String message) {
		this.message = message;
		return this;
	}
}
