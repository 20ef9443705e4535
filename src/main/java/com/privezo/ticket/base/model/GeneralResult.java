/*
 * Adds a single typed value to BaseResult, with a chaining setter.
 */
package com.privezo.ticket.base.model;

/**
 * 标准返回结果
 */


public class GeneralResult<T> extends BaseResult {
	private T value;

	public T getValue() {
		return value;
	}

	public GeneralResult<T> setValue(T value) {
		this.value = value;
		return this;
	}
	
	
}
