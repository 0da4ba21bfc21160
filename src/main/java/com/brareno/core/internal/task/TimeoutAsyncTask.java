/*
 * Runs doWork on a background thread and reports the outcome through an ApiCallback: onPrepare
 * comes first, then at most one of onSuccess or onError. A positive timeout posts a runnable on
 * the PPCore handler that cancels the task and reports a TimeoutException. When doWork throws, the
 * error is stored and the task is cancelled, so onCancelled delivers it. Whichever of the success,
 * error or timeout paths reaches executeCallback first wins, and the later ones are dropped.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * {@link ApiCallback}을 이용하여 callback 기반을 제공하는 AsyncTask.
 * 
 * 타임아웃 처리와 함께 CallBack mechanism을 제공한다.
 * 
 * @param <Result>
 *            : {@link ApiCallback#onSuccess(Object)}에서 사용할 객체 타입
 * @param <Param>
 *            : doWork 함수로 전달할 객체 타입
 */
public abstract class TimeoutAsyncTask<Result, Param> extends AsyncTask<Param, Integer, Result> {

	protected final ApiCallback<Result> callback;

	protected final int timeout;

	/**
	 * Written on the background thread when doWork throws, and read later in onCancelled or
	 * onPostExecute.
	 */
	private AtomicReference<Throwable> exception = new AtomicReference<Throwable>(null);

	/**
	 * Read and set only inside the synchronized executeCallback. Once it is true, every later
	 * report is ignored.
	 */
	private boolean isCallbackCalled = false;

	public TimeoutAsyncTask(ApiCallback<Result> callback, int timeout) {
		this.callback = callback;
		this.timeout = timeout;
	}

	protected synchronized void executeCallback(Throwable e, Result suc) {
		if (!isCallbackCalled) {
			if (e != null) {
				exception.set(e);
				onFail(e);
			} else {
				callback.onSuccess(suc);
			}
			isCallbackCalled = true;
		}
	}

	/**
	 * Timeout value를 가져온다.
	 */
	public Integer getTimeout() {
		return timeout;
	}

	@Override
	protected void onPostExecute(Result result) {
		Throwable e = exception.get();
		if (e == null) {
			executeCallback(null, result);
		} else {
			executeCallback(e, null);
		}
	}

	/**
	 * 요청 실패 시 로그를 남기고 callback에 에러를 전달한다.
	 */
	protected void onFail(Throwable e) {

		// Logs by failure kind. An expired token also notifies PPCore. Connect and socket timeouts
		// are wrapped in the library's TimeoutException, so callers see a single timeout type in
		// onError.
		if (e != null && e instanceof RequestFailException) {
			PPLog.w("pplus", "Request Failed:" + ((RequestFailException) e).statusLine, e);
		} else if (e instanceof ApiFailException) {
			PPLog.w("pplus", "API failed:" + ((ApiFailException) e).resultCode + ":" + ((ApiFailException) e).resultMsg, e);
		} else {
			PPLog.w("pplus", "Task execution failed:" + e.getClass(), e);
		}

		if (e instanceof TokenExpiredException) {
			PPCore.getInstance().notifyTokenExpired();
		}

		if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
			e = new TimeoutException(e);
		}
		callback.onError(e);
	}

	@Override
	protected void onPreExecute() {
		callback.onPrepare();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		Throwable e = exception.get();

		// A cancel with no stored error is reported as TaskCanceledException. After a timeout the
		// callback has already run, so this report is dropped.
		if (e == null) {
			e = new TaskCanceledException();
		}

		executeCallback(e, null);
	}

	@Override
	protected Result doInBackground(Param... params) {
		Result result = null;

		Runnable timeoutR = new Runnable() {

			@Override
			public void run() {
				PPLog.w("pplus", "TimoutAsyncTask: request timeout");
				TimeoutAsyncTask.this.cancel(true);
				TimeoutAsyncTask.this.executeCallback(new TimeoutException(), null);
			}
		};

		try {
			// A timeout of zero or less means no timer is posted.
			if (timeout > 0) {
				PPCore.getInstance().getHandler().postDelayed(timeoutR, timeout);
			}
			// Only the first parameter reaches doWork. When there is no parameter array, doWork
			// gets null.
			if (params != null) {
				result = doWork(params[0]);
			} else {
				result = doWork(null);
			}

		} catch (Throwable e) {
			// The error is kept for onCancelled to report; cancel(true) makes AsyncTask call
			// onCancelled instead of onPostExecute.
			exception.set(e);
			cancel(true);
		} finally {
			// The pending timeout runnable is removed after doWork, on success or failure, so it
			// cannot cancel or report on a task that has already finished.
			if (timeout > 0) {
				PPCore.getInstance().getHandler().removeCallbacks(timeoutR);
			}
		}

		return result;
	}

	/**
	 * UI Thread에서 background로 옮겨진 경우에 실행되는 메소드
	 * 
	 * @param params
	 *            : {@link TimeoutAsyncTask} 실행시에 입력된 파라미터 데이터
	 * @return Result 객체
	 * @throws Throwable
	 */
	protected abstract Result doWork(Param params) throws Throwable;
}
