/*
 * Downloads URLs for Unity through HttpURLConnection, backed by the platform HttpResponseCache,
 * which it reaches only through reflection. The static open installs that cache in the app cache
 * directory, and close, flush and delete act on the installed instance. queryData builds an
 * AsyncTask, starts it on the UI thread and, when it ends, sends a Unity message carrying only the
 * key. Unity then reads the outcome through the returned Task's getters. The background work tries
 * a direct cache lookup first, unless ignoreCache is set, and otherwise reads the response body,
 * wrapping either outcome in a Result with a status code and message.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CachedWWW {
	public static final String TAG = "CachedWWW";
    
    public static abstract class OnComplete {
    	public abstract void onComplete(Result result);
    }
    
    /**
     * mResult stays null until onPostExecute or onCancelled assigns it, so isBusy is true until
     * then and the getters return null, false, 0 or "".
     */
    public static abstract class Task extends AsyncTask<Void, Void, Result> {
    	
    	/**
    	 * Written on the UI thread and read from other threads, so it must be volatile.
    	 */
    	protected volatile Result mResult;
    	
    	public boolean isBusy() {
    		return mResult == null;
    	}
    	
    	public byte[] getData() {
    		return mResult != null ? mResult.data : null;
    	}
    	
    	public boolean hasData() {
    		return getData() != null;
    	}
    	
    	public boolean isCached() {
    		return mResult != null ? mResult.cached : false;
    	}
    	
    	public int getStatusCode() {
    		return mResult != null ? mResult.code : 0;
    	}
    	
    	public String getMessage() {
    		return mResult != null ? mResult.message : "";
    	}
    }
	
	private static class Result {
		
        public byte[] data;
        public boolean cached;
        public int code;
        public String message;
        public Exception error;
        
        /**
         * Any failure that is not an HTTP error is reported as 502, with the exception text
         * appended.
         */
        public Result(Exception error) {
        	this.error = error;
        	this.code = 502;
        	this.message = "Bad gateway - " + error.getMessage();
        }
        
        public Result(HttpException e) {
        	this.error = e;
        	this.code = e.code;
        	this.message = e.message;
        }
        
        /**
         * A success is always 200 "OK", even when the data came from the cache.
         */
        public Result(byte[] data, boolean cached) {
        	this.data = data;
        	this.cached = cached;
        	this.code = 200;
        	this.message = "OK";
        }
        
        /**
         * Leaves code 0 and data null; used only for cancellation.
         */
        public Result(String message) {
        	this.message = message;
        }
	}
    
    public final static String CACHE_CONTROL = "Cache-Control";
    public final static String CACHE_RESPONSE_NAME = "java.net.CacheResponse";
    public final static String HTTP_CACHE_NAME = "android.net.http.HttpResponseCache";
    
    public synchronized static boolean open(Context context, long maxSize) {
		boolean result = false;
		try {
			// Below FROYO, keep-alive is switched off before the cache is installed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	        	System.setProperty("http.keepAlive", "false");
	        }
	        
			Context ctx = context.getApplicationContext();
			File dir = new File(ctx.getCacheDir(), TAG);
			// Calls the static install(File, long); if the class is absent or the call fails, the
			// exception is caught and false is returned.
			Class.forName(HTTP_CACHE_NAME)
				.getMethod("install", File.class, long.class)
        		.invoke(null, dir, maxSize);
	        result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
        
        return result;
    }
	
    public synchronized static boolean open(Context context) {
    	// 10 * 1024 * 1024 = 10485760 bytes.
    	return open(context, 10 * 1024 * 1024);
    }
    
    public synchronized static void close() {
		try {
			// Does nothing when no cache is installed.
			Object cache = getInstalledCache();
			if(cache != null) {
				Class.forName(HTTP_CACHE_NAME)
					.getMethod("close")
					.invoke(cache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    public synchronized static void flush() {
		try {
			Object cache = getInstalledCache();
			if(cache != null) {
				Class.forName(HTTP_CACHE_NAME)
					.getMethod("flush")
					.invoke(cache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

    
    public synchronized static void delete() {
		try {
			Object cache = getInstalledCache();
			if(cache != null) {
				Class.forName(HTTP_CACHE_NAME)
					.getMethod("delete")
					.invoke(cache);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * Returns null when no cache is installed or the reflective call fails.
     */
    private static Object getInstalledCache() {
		Object cache = null;
		
		try {
			cache = Class.forName(HTTP_CACHE_NAME)
					.getMethod("getInstalled")
					.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cache;
	}
    
    public Task queryData(Activity activity, String objectName, String methodName, String key, String url) {
    	return queryData(activity, objectName, methodName, key, url, null, false);
    }
    
    public Task queryData(Activity activity, String objectName, String methodName, String key, String url, boolean ignoreCache) {
    	return queryData(activity, objectName, methodName, key, url, null, ignoreCache);
    }
    
    public Task queryData(Activity activity, String objectName, String methodName, String key, String url, Map<String, String> headers, boolean ignoreCache) {
    	// The callback ignores the Result; Unity receives only the key and must read the data
    	// through the returned task.
    	Task task = createTask(url, headers, ignoreCache, new OnComplete() {
			@Override
			public void onComplete(Result result) {
				UnityPlayer.UnitySendMessage(objectName, methodName, key);
			}
		});
		
		// AsyncTask.execute must run on the main thread; the task is returned before it starts, so
		// isBusy is true at first.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				task.execute();
			}
		});
		return task;
    }
    
    private Task createTask(final String urlString, final Map<String, String> headers, final boolean ignoreCache, final OnComplete callback) {
    	
    	return new Task() {
    		
    		@Override
    		protected void onPreExecute() {
    		}

			@Override
			protected Result doInBackground(Void... params) {
				Result result;
				try {
					URL url = new URL(urlString);
					byte[] data = null; 
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			        // Lets the installed response cache serve and store this connection's
			        // responses.
			        conn.setUseCaches(true);
			        
			        boolean cached = false;
			        if(headers != null) {
			        	for (Map.Entry<String, String> entry : headers.entrySet()) {
			        		String key = entry.getKey();
			        		String value = entry.getValue();
			        		conn.addRequestProperty(key, value);
			        	}
			        }
			     	// accept stale cache entries up to 30 days old
		            conn.setRequestProperty("Cache-Control", "max-stale=2592000");
					// The max-stale value replaces any Cache-Control passed in headers, and the
					// request headers, including it, go into the direct cache lookup.
					if(!ignoreCache) {
						try {
							 // read data from cache.
							data = getCachedData(url.toURI(), "GET", conn.getRequestProperties());
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} 
					}
					
					if(data != null) {
						cached = true;
					}
					
					// cached reflects only the direct lookup above, not how this connection is
					// later answered.
					if(data == null) {
						// no-cache replaces max-stale before reading the body opens the
						// connection.
						if(ignoreCache) {
							// if ignore cache is true. it should not use disk cache.
							conn.setRequestProperty("Cache-Control", "no-cache");
						}
						data = readResponseBody(conn);
					}
					result = new Result(data, cached);
			     	
				} catch (HttpException e) {
					// HTTP errors keep the server's code, while other exceptions become 502 below.
					e.printStackTrace();
					result = new Result(e);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	result = new Result(e);
		        }
				return result;
			}

			@Override
			protected void onPostExecute(Result result) {
				// mResult is assigned before Unity is notified, so the task's getters already see
				// it when the message arrives.
				callback.onComplete(mResult = result);
			}

			@Override
			protected void onCancelled(Result result) {
				// Cancellation reports code 0 with message "Cancelled".
				callback.onComplete(mResult = new Result("Cancelled"));
			}
		};
    	
    }
    
    /**
     * Returns null when there is no cache, no entry, or any reflective failure; otherwise it
     * returns the stored body.
     */
    private byte[] getCachedData(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
    	Object cache = getInstalledCache();
    	
    	if(cache != null) {
			try {
				Object res = Class.forName(HTTP_CACHE_NAME)
						.getMethod("get", URI.class, String.class, Map.class)
						.invoke(cache, uri, requestMethod, requestHeaders);
				
				if(res != null) {
					 // The body is read through CacheResponse.getBody.
					 InputStream ins = (InputStream)Class.forName(CACHE_RESPONSE_NAME)
				            .getMethod("getBody")
				            .invoke(res);
					 return streamToByteArray(ins);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    private static byte[] readResponseBody(HttpURLConnection conn) throws IOException {
		byte[] result = null;
		try {
			InputStream ins = conn.getInputStream();
			result = streamToByteArray(ins);
		} catch (IOException e) {
			// For example, a 404 becomes an HttpException with code 404; if the code is 0, the
			// original exception is rethrown.
			int code = conn.getResponseCode();
			String message = conn.getResponseMessage();
			if(code != 0) {
				throw new HttpException(e, code, message);
			} else {
				throw e;
			}

		}

		return result;
	}
    
    /**
     * A null stream gives null; otherwise it reads in 4096-byte chunks until read returns -1.
     */
    private static byte[] streamToByteArray(InputStream ins) throws IOException {
		byte[] result = null;
		
		if (ins == null) 
		{
			return result;
		}
		
		try {
	        byte[] buff = new byte[1024 * 4];
	        ByteArrayOutputStream bs = new ByteArrayOutputStream();
	        while (true) 
	        {
	            int n = ins.read(buff);
	            if (n == -1) 
	            {
	                break;
	            }
		        bs.write(buff, 0, n);
		    }
		    result = bs.toByteArray();
	    } 
		finally {
	    	try {
	    		// The stream is always closed, and close errors are ignored.
	    		ins.close();
			} 
			catch (IOException ex) {}
	    }

		return result;
	}
    
    /**
     * Carries the HTTP status and response message; message is a separate field, while the
     * Throwable's own message comes from the wrapped cause.
     */
    public static class HttpException extends IOException {

    	private static final long serialVersionUID = 1L;
    	
        public int code;
        public String message;
        
        HttpException(IOException e, int code, String message) {
            super(e);

			this.code = code;
			this.message = message;
			
        }
    }
}
