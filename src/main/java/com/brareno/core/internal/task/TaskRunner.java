/*
 * Keeps a process-wide map from task name to the AsyncTask started under it. requestAndExec starts
 * the task only if no task of that name is in RUNNING state. Otherwise it posts onAlreadyRunning
 * to the given handler and returns null instead of the task. Tasks remove their entries through
 * unregister when they finish or are cancelled.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public class TaskRunner {

	static private ConcurrentHashMap<String, AsyncTask> taskMap = new ConcurrentHashMap<String, AsyncTask>();

	@SuppressWarnings("unchecked")
	public static <Result, Resp, Param> SingleRunningAsyncTask<Result, Param> requestAndExec(
			final Handler handler,
			SingleRunningAsyncTask<Result, Param> task, Param param) {

		final SingleRunningAsyncTask<Result, Param> runningTask;
		String reqName = task.getTaskName();

		if (taskMap.containsKey(reqName) && taskMap.get(reqName).getStatus() == AsyncTask.Status.RUNNING) {
			runningTask = task;
			handler.post(new Runnable() {

				@Override
				public void run() {
					runningTask.onAlreadyRunning();
				}
			});
			task = null;
		} else {
			task.setRequetName(reqName);
			taskMap.put(reqName, task.execute(param));
		}
		return task;
	}

	static void unregister(SingleRunningAsyncTask task) {
		taskMap.remove(task.getRequestName());
	}
}
