/*
 * Lazily builds three shared threading helpers: a background Handler on its own HandlerThread, a
 * fixed-size ExecutorService, and a Handler on the main Looper. Each public accessor is
 * synchronized on the class and creates its object on the first call. quit stops the background
 * thread and the pool, so the next accessor call builds new ones.
 */
package jp.synotia.sdk.framework.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

	private static final int MAX_THREAD_POOL = 2; // スレッドプールの数
	private static ThreadManager INSTANCE = null;
	private static String sHandlerName = "jp.synotia.sdk.framework.util.ThreadManager";
	/**
	 * Read only when the pool is created, so a change after the first getThreadPool call takes
	 * effect only after quit. A value of zero or less makes newFixedThreadPool throw at that
	 * point.
	 */
	private static int sMaxThreadPool = MAX_THREAD_POOL;

	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	private ExecutorService mThreadPool = null;
	private Handler mMainHandler = null;
	
	/**
	 * ハンドラー渡すスレッド名の設定
	 */
	public static void setHandlerName(String name) {
		sHandlerName = name;
	}
	
	/**
	 * スレッドプールの際に生成するスレッド数を設定
	 */
	public static void setMaxThreadPool(int maxThread) {
		sMaxThreadPool = maxThread;
	}

	/**
	 * Not synchronized itself; it relies on every caller being one of the synchronized accessors.
	 */
	private static ThreadManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ThreadManager();
		}
		return INSTANCE;
	}

	public static synchronized Handler getHandler() {
		ThreadManager instance = getInstance();
		if (instance.mHandler == null) {
			instance.mHandlerThread = new HandlerThread(sHandlerName);
			instance.mHandlerThread.start();
			// getLooper blocks until the just-started thread has prepared its Looper.
			instance.mHandler = new Handler(instance.mHandlerThread.getLooper());
		}
		return instance.mHandler;
	}

	public static synchronized ExecutorService getThreadPool() {
		ThreadManager instance = getInstance();
		if (instance.mThreadPool == null) {
			instance.mThreadPool = Executors.newFixedThreadPool(sMaxThreadPool);
		}
		return instance.mThreadPool;
	}

	public static synchronized Handler getMainHandler() {
		ThreadManager instance = getInstance();
		if (instance.mMainHandler == null) {
			instance.mMainHandler = new Handler(Looper.getMainLooper());
		}
		return instance.mMainHandler;
	}

	public static synchronized void quit() {
		ThreadManager instance = getInstance();
		if (instance.mHandlerThread != null) {
			// Messages still queued on the background Looper are dropped. The main handler
			// survives quit.
			instance.mHandlerThread.quit();
			instance.mHandlerThread = null;
		}
		if (instance.mThreadPool != null) {
			instance.mThreadPool.shutdown();
			instance.mThreadPool = null;
		}
		instance.mHandler = null;
	}
}
