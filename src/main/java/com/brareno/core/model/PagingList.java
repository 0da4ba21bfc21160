package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * list information which is support paging definition. when this object is returned from a server, start and next value will be returned.
 *
 * @param <T>
 * 		object
 */
public class PagingList<T> {
	
	private List<T> list = null;

	private long start = 0;
	private long next = 0;
	private long total = 0;
	/**
	 * The JSON key is "more", not the field name.
	 */
	@SerializedName("more")
	private boolean hasMore = false;
	
	/**
	 * return list object
	 *
	 * @return list object
	 */
	public List<T> getList() {
		return list;
	}
	
	/**
	 * read start value
	 *
	 * @return start for paging
	 */
	public long getStart() {
		return start;
	}
	
	/**
	 * read next value
	 *
	 * @return next for paging
	 */
	public long getNext() {
		return next;
	}

	/**
	 * read total value
	 *
	 * @return total for paging
	 */
	public long getTotal() {
		return total;
	}

	/**
	 * whether has next data
	 *
	 * @return whether has next data
	 */
	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	public String toString() {
		return "PagingList [list=" + list + ", start=" + start + ", next="
				+ next + ", total=" + total + ", hasMore=" + hasMore + "]";
	}

	/**
	 * create next paging parameter object using next token.
	 *
	 * @return next paging parameter object
	 */
	public PagingParam nextPageParam() {
		// Returns null on the last page, so callers stop when they get null.
		if (hasMore) {
			// The second argument is the width of this page. Example: start 20 and next 40 give
			// PagingParam(40, 20).
			return new PagingParam(next, next - start);
		} else {
			return null;
		}
	}
}
