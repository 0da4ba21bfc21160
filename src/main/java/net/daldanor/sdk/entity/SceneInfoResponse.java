/*
 * Adds a SceneInfo result to the shared response base; it stays null until setResult runs.
 */
package net.daldanor.sdk.entity;

/**
 * API=SCENEのレスポンス用
 *
 */
public class SceneInfoResponse extends CommonResponse {
	private SceneInfo result;
	
	public SceneInfo getResult() {
		return result;
	}
	public void setResult(SceneInfo result) {
		this.result = result;
	}

}
