package jp.synotia.sdk.framework.util;

public interface OnFinishedListener<T> {

    void onFinished(int status, T result, Task.ErrorStatus errorStatus);

}
