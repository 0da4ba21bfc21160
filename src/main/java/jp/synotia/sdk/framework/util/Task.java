/*
 * Base class for work run on an Executor or a Handler, whose result is delivered through the
 * Handler from ThreadManager.getMainHandler. run calls doInBackGround, then posts onFinished with
 * the status, result and ErrorStatus. Subclasses record failure during doInBackGround with
 * saveErrorState; otherwise the status stays SUCCESS and ErrorStatus stays null. cancel does not
 * interrupt doInBackGround. Instead, the flag is checked before the work, after it, and on the
 * handler just before onFinished, and a set flag skips everything that follows.
 */
package jp.synotia.sdk.framework.util;

import android.os.Handler;

import java.util.concurrent.Executor;

public abstract class Task<T> implements Runnable, OnFinishedListener<T> {

    public static final int SUCCESS = 0;
    public static final int ERROR_TASK_FAILED = -1;
    public static final int ERROR_EXCEPTION = -2;

    public static class ErrorStatus {

        private int mErrorCode;
        private String mErrorMessage;
        private Exception mException;

        public ErrorStatus(int errorCode, String errorMessage, Exception exception) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            mException = exception;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public Exception getException() {
            return mException;
        }

    }

    /**
     * Volatile because cancel may be called from a thread other than the one executing run.
     */
    private volatile boolean mIsCanceled = false;

    private int mStatus = SUCCESS;
    private boolean mIsFailed = false;

    private OnFinishedListener<T> mListener = null;

    private ErrorStatus mErrorStatus = null;

    protected Task() {
    }

    protected Task(OnFinishedListener<T> listener) {
        mListener = listener;
    }

    protected final void saveErrorState() {
        saveErrorState(ERROR_TASK_FAILED, "The task is failed.", null);
    }

    protected final void saveErrorState(int errorCode, String errorMessage) {
        saveErrorState(errorCode, errorMessage, null);
    }

    protected final void saveErrorState(int errorCode, Exception exception) {
        // exception must be non-null, because its message is read.
        saveErrorState(errorCode, exception.getMessage(), exception);
    }

    protected void saveErrorState(int errorCode, String errorMessage, Exception exception) {
        // SUCCESS is reserved for the no-error case, so it is rejected here. A later call
        // overwrites the earlier code and ErrorStatus.
        if (errorCode == SUCCESS) {
            throw new IllegalArgumentException("Status is same as SUCCESS.");
        }

        mStatus = errorCode;
        mErrorStatus = new ErrorStatus(mStatus, errorMessage, exception);
        mIsFailed = true;
    }

    protected boolean isFailed() {
        return mIsFailed;
    }

    public abstract T doInBackGround();

    public void setOnFinishedListener(OnFinishedListener<T> listener) {
        mListener = listener;
    }

    public final void cancel() {
        mIsCanceled = true;
    }

    public final boolean isCanceled() {
        return mIsCanceled;
    }

    @Override
    public final void run() {
        if (!mIsCanceled) {
            final T result = doInBackGround();

            if (!mIsCanceled) {
                final T resultForListener = result;
                ThreadManager.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (!mIsCanceled) {
                            onFinished(mStatus, resultForListener, mErrorStatus);
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onFinished(int status, T result, ErrorStatus errorStatus) {
        if (mListener != null) {
            mListener.onFinished(status, result, errorStatus);
        }
    }

    public final void execute() {
        execute(ThreadManager.getThreadPool());
    }

    public final void execute(Executor executor) {
        if (executor == null) {
            throw new NullPointerException("executor is null");
        }

        executor.execute(this);
    }

    /**
     * Runs the whole task, doInBackGround included, on the handler's thread.
     */
    public final void post(Handler handler) {
        if (handler == null) {
            throw new NullPointerException("handler is null");
        }

        handler.post(this);
    }

}
