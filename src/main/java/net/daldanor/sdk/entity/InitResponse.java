/*
 * Adds an InitInfo result to the shared response base; it stays null until setResult runs.
 */
package net.daldanor.sdk.entity;

/**
 * API=INITのレスポンス用
 *
 */
public class InitResponse extends CommonResponse {
	private InitInfo result;
	
	public InitInfo getResult() {
		return result;
	}
	public void setResult(InitInfo result) {
		this.result = result;
	}

}
