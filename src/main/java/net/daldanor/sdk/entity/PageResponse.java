/*
 * Adds a PageInfo result to the shared response base; it stays null until setResult runs.
 */
package net.daldanor.sdk.entity;

/**
 * API=PAGEのレスポンス用
 *
 */
public class PageResponse extends CommonResponse {
	private PageInfo result;
	
	public PageInfo getResult() {
		return result;
	}
	public void setResult(PageInfo result) {
		this.result = result;
	}
}
