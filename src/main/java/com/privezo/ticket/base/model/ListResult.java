/*
 * Adds a typed list and an optional total count to BaseResult.
 */
package com.privezo.ticket.base.model;

import java.util.List;

/**
 * 标准返回结果
 */


public class ListResult<T> extends BaseResult {
	private List<T> list;
	private Integer total;
	public List<T> getList() {
		return list;
	}
	public int getTotal() {
		// When no total was set, the list size is returned instead, so the list must be set in
		// that case.
		return total == null ? list.size() : total;
	}
	public ListResult<T> setList(List<T> list) {
		this.list = list;
		return this;
	}
	public ListResult<T> setTotal(int total) {
		this.total = total;
		return this;
	}
	
	
	
}
