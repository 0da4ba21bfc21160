/*
 * A task that TaskRunner registers under getTaskName, so that only one task of a given name runs
 * at a time. On completion or cancellation it removes its registration before the base class
 * delivers the callback. A rejected duplicate launch reaches the callback through
 * onAlreadyRunning.
 */
package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

/**
 * 한번에 한번만 실행되도록 제한되는 AsyncTask
 * 
 * @param <Result>
 *            : 리턴 결과
 * @param <Param>
 *            : 파라미터
 */
public abstract class SingleRunningAsyncTask<Result, Param> extends TimeoutAsyncTask<Result, Param> {
	private String requestName = null;

	public SingleRunningAsyncTask(ApiCallback<Result> callback, int timeout) {
		super(callback, timeout);
	}

	@Override
	protected void onCancelled() {
		TaskRunner.unregister(this);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Result result) {
		TaskRunner.unregister(this);
		super.onPostExecute(result);
	}

	public void onAlreadyRunning() {
		callback.onAlreadyRunning();
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequetName(String requestName) {
		this.requestName = requestName;
	}

	public abstract String getTaskName();
}
