/*
 * Holds one page of items from a paged server reply, with the page number, page count, page size
 * and record count that parseJson copies from the reply's paging object.
 */
package com.dornezo.main;

import java.util.List;

import org.json.JSONObject;

// 分页结果
public class PageItemResult<E> {
	private List<E> list;
	private int pageNo;
	private int pageCount;
	private int pageSize;
	private int recordCount;

	public List<E> getList() {
		return list;
	}

	public void setList(List<E> list) {
		this.list = list;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * Reads the reply's "page" object into result.
	 */
	public void parseJson(JSONObject page, PageItemResult<E> result) {
		// Each value comes from optInt, so a missing or non-numeric key gives 0 instead of
		// throwing, and every value is written into the result argument, not into this object.
		result.setPageNo(page.optInt("pageIndex"));
		result.setPageCount(page.optInt("totalPage"));
		result.setPageSize(page.optInt("pageSize"));
		result.setRecordCount(page.optInt("totalResult"));
	}
}
