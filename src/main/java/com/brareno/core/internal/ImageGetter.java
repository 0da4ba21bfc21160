/*
 * Loads images by URL on a fixed pool of 20 threads and delivers them through the core handler.
 * getImage queues an ImageGetRunnable, which serves a cached copy when allowed or downloads to a
 * temp file; ImageApiCallback then decodes that file on the handler thread, reports the bitmap
 * and, for cacheable requests, copies it into the cache. URLs that failed for a reason other than
 * a timeout are kept in a static set and rejected at once until resetNotExistUrlSet. The other
 * static helpers downsample, crop, rotate and write bitmaps.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public class ImageGetter {
	
	/**
	 * Default resize target is 108×108; nine times it (972) bounds what decodeStream samples down
	 * to.
	 */
	private static final int IMAGE_MAX_SIZE = 108;
	
	/**
	 * Shared by every request: filled in ImageApiCallback.onError and checked in getImage to fail
	 * fast.
	 */
	private static HashSet<String> notExistFileSet = new HashSet<String>();
	private static ExecutorService exec = null;

	static {
		resetExecutor();
	}
	
	/**
	 * Every download goes through this one processor fixed to the REAL server, whatever server the
	 * app config names.
	 */
	static RequestProcessor processor = new RequestProcessor(PPConfig.ApiServer.REAL);
	
	public static void resetNotExistUrlSet() {
		notExistFileSet.clear();
	}
	
	/**
	 * Seeds the cache under the name derived from url, so a later cacheable getImage for it needs
	 * no download; a null url is ignored.
	 */
	public static void putProfileImage(File profile, String url) {
		if(url == null) return;
		Cache.saveFile(Cache.getCacheFileName(url), profile);
	}
	
	/**
	 * A null url returns with no callback at all; a url in the failed set gets onError on the
	 * caller's thread, and every other outcome arrives later through the core handler.
	 */
	public static void getImage(ImageCallback callback, String url, boolean cacheable) { 
		if(url == null) return; 
		if(notExistFileSet.contains(url)) {
			callback.onError(new PPException("not exist url:" + url));
			return;
		}

		ImageApiCallback apiCallback = new ImageApiCallback(callback, url, cacheable);
		Runnable imageGetRunnable = new ImageGetRunnable(url, cacheable, apiCallback, PPCore.getInstance().getHandler());
		exec.execute(imageGetRunnable);
	}
	
	/**
	 * Writes the bitmap as lossless PNG into a new temp file; on failure it logs and still returns
	 * file, which is null if the file could not be created.
	 */
	public static File createTempPngFile(Bitmap bitmap) {
		File file = null;
		OutputStream fos = null;
		OutputStream bos = null;
		try{
			file = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			
		} catch (Exception e){
			PPLog.w("pplus", "create resized temp image file failed", e);
		} finally{
			Util.closeQuietly(bos);
			Util.closeQuietly(fos);
		}
		
		return file;
	}
	
	private static final int[] DEFAULT_COOR = new int[]{IMAGE_MAX_SIZE, IMAGE_MAX_SIZE};
	/**
	 * resize image with considering original aspect ratio, rotate degree and target coor.
	 * @param in the source image
	 * @param degree the rotation degree, 0 if null
	 * @param targetCoor the target width and height, DEFAULT_COOR if null
	 * @return the resized image, or null if in is null
	 */
	public static Bitmap resize(Bitmap in, Integer degree, int[] targetCoor) {
		// return directly if null
		if(in == null) return null;
		
		// init arguments
		degree = degree == null ? 0 : degree;
		int originW = in.getWidth();
		int originH = in.getHeight();
		targetCoor = targetCoor == null ? DEFAULT_COOR : targetCoor;
		int targetW = targetCoor[0];
		int targetH = targetCoor[1];
		
		// return directly if no resize needed
		int tWxoH = originH * targetW;
		// Cross products compare aspect ratios without division: tWxoH > oWxtH means the source is
		// taller than the target shape, e.g. 200×400 to 108×108 gives 43200 > 21600.
		int oWxtH = originW * targetH;
		if(degree == 0) {
			if(originW == targetW && originH == targetH) {
				return in;
			}
			if(tWxoH == oWxtH) {
				return Bitmap.createScaledBitmap(in, targetW, targetH, true);
			}
			// Ratios within 1% are scaled directly with slight distortion: 100×101 to 108×108
			// differs by 108, under the limit 109.08.
			if(Math.abs(tWxoH - oWxtH) < originH * targetH * 0.01) {
				// 비율이 거의 수준이면.. 그냥.. 잘리는 부분을 신경안써~!
				return Bitmap.createScaledBitmap(in, targetW, targetH, true);
			}
		}
		// setting
		Matrix m = new Matrix();
		float scale;
		float scaledResultX=0f, scaledResultY=0f;
		// Center crop trims the longer side evenly: for 200×400 to 108×108, scale is 0.54, 108 /
		// 0.54 = 200 rows are kept and 100 cut from top and bottom.
		if (tWxoH > oWxtH) {
			scale = (float) targetW / (float) originW;
			scaledResultY = (float) originH - (float) targetH / scale;
			scaledResultY *= 0.5f;
		} else {
			scale = (float) targetH / (float) originH;
			scaledResultX = (float) originW - (float) targetW / scale;
			scaledResultX *= 0.5f;
		}
		// Scale and rotation share one matrix applied to the cropped region; crop offsets get 0.4
		// added before truncation, so 99.7 becomes 100.
		m.setScale(scale, scale);
		m.postRotate(degree);
		PPLog.d("pplus_ui", "ImageGetter.resize: orig coor:" + originW + "," + originH + " ==> target coor:" + targetW + "," + targetH );
		// resize
		Bitmap b = Bitmap.createBitmap(in, (int)(0.4f + scaledResultX), (int)(0.4f+scaledResultY), (int)(originW - 2*scaledResultX), (int)(originH - 2*scaledResultY), m, true);
		PPLog.d("pplus_ui", "ImageGetter.resize result: coor:" + b.getWidth() + "," + b.getHeight() );
		return b;
	}
	
	private static final int[] DEFAULT_PROCESS_COOR = new int[]{IMAGE_MAX_SIZE * 9, IMAGE_MAX_SIZE * 9};
	/**
	 * 2^n 꼴로 줄여서 디코딩한다. 그래야 스케일링할 때 속도가 빨라진다.
	 * @param is the stream used to read the image bounds
	 * @param is2 the stream used to decode the image
	 * @return the decoded image
	 * @throws Exception
	 */
	public static Bitmap decodeStream(InputStream is, InputStream is2) throws Exception {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This pass only reads the dimensions and consumes is, which is why a second stream is2 is
		// needed for the real decode.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, o);
		// Find the correct scale value. It should be the power of 2.
		PPLog.d("pplus_ui", "decodeFile before:" + o.outWidth + "," + o.outHeight);
		int targetHeight = DEFAULT_PROCESS_COOR[1];
		int targetWidth = DEFAULT_PROCESS_COOR[0];
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		if (height_tmp > targetHeight || width_tmp > targetWidth) {
			// Exponent is round(log2(longest side / 972)) and scale is that power of two:
			// 4000×3000 gives log2(4.11) ≈ 2.04, so scale 4 and about 1000×750; 1200×900 rounds to
			// 0 and decodes at full size.
			scale = (int) Math.round(Math.log(DEFAULT_PROCESS_COOR[0]/ (double) Math.max(height_tmp, width_tmp)) / Math.log(0.5));
			scale = (int) Math.pow(2.0, scale);
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// inSampleSize 값이 2의 배수가 아닌 2~98 까지의 수는 불필요하게
		// 고해상도로 bm을 생성하게 되므로, inSampleSize 값으로 불필요한 계산들을 처리하는 것은 무의미하다.
		o2.inSampleSize = scale;
		Bitmap b = BitmapFactory.decodeStream(is2, null, o2);
		PPLog.d("pplus_ui", "on decodeFile, image:" + b.getWidth() + "," + b.getHeight() + ",scale?" + scale);
		return b;
	}

	public static Bitmap decodeFile(File f) throws Exception {
		// One stream per decodeStream pass on the same file; both are closed in finally, also when
		// decoding throws.
		InputStream is1 = new FileInputStream(f);
		InputStream is2 = new FileInputStream(f);
		
		Bitmap b = null;
		try {
			b = decodeStream(is1, is2);
		} catch (Exception ex) {
			throw ex;
		} finally {
			Util.closeQuietly(is1);
			Util.closeQuietly(is2);
		}

		return b;
	}
	
	/**
	 * shutdownNow interrupts running downloads and drops queued ones, whose callbacks then never
	 * fire; later getImage calls use the new pool.
	 */
	public static synchronized void resetExecutor() {
		if(exec != null && !exec.isShutdown()) exec.shutdownNow();
		exec = Executors.newFixedThreadPool(20);
	}

	static class ImageApiCallback implements ApiCallback<UrlFile> {
		
		ImageCallback callback;

		final String url;
		final boolean cacheable;
		
		ImageApiCallback(ImageCallback callback, String url, boolean cacheable) {
			this.callback = callback;
			this.url = url;
			this.cacheable = cacheable;
		}
		
		@Override
		public void onPrepare() {
			callback.onPrepare();
		}

		@Override
		public void onError(Throwable e) {
			// Timeouts may succeed on a retry, so only other failures mark the url as missing for
			// later getImage calls.
			if(!(e instanceof TimeoutException) && !(e instanceof SocketTimeoutException) && !(e instanceof ConnectTimeoutException)) {
				notExistFileSet.add(url);
			}
			callback.onError(e);
		}

		@Override
		public void onSuccess(final UrlFile result) {
			try {
				final Bitmap bitmap = decodeFile(result.getTempFile());
				callback.onLoad(bitmap);
				if(cacheable) {
					// Copying runs on its own thread so the handler is not blocked, and the temp
					// file is deleted only after the copy.
					new Thread(new Runnable(){
						@Override
						public void run() {
							Cache.saveFile(result.getFileName(), result.getTempFile());
							PPLog.d("pplus_ui", "delete temp file after save file");
							result.getTempFile().delete();
						}
					}).start();
				}
			} catch (Exception ex) {
				// A decode failure reaches the caller as onError and removes the temp file, but
				// does not add the url to the failed set.
				callback.onError(ex);
				result.getTempFile().delete();
			}
		}
		
		@Override
		public void onAlreadyRunning() {
		}
		
	}
	
	static class ImageGetRunnable implements Runnable {
		
		final String url;
		final boolean cacheable;
		final ImageApiCallback apiCallback;
		final Handler handler;
		public ImageGetRunnable(String url, boolean cacheable, ImageApiCallback apiCallback, Handler handler) {
			this.url = url;
			this.cacheable = cacheable;
			this.apiCallback = apiCallback;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			try {
				// A decodable cached copy is posted straight to onLoad, bypassing
				// ImageApiCallback, so nothing is re-saved; an undecodable cache file falls
				// through to a download.
				if(cacheable) {
					String fileName = Cache.getCacheFileName(url);
					FileInputStream fis = Cache.checkAndGetFileStream(fileName);
					if(fis != null) {
						final Bitmap bitmap = BitmapFactory.decodeStream(fis);
						Util.closeQuietly(fis);
						if(bitmap != null) {
							// call callback with cached file as bitmap.
							handler.post(new Runnable(){
								@Override
								public void run() {
									apiCallback.callback.onLoad(bitmap);
								}
							});
							return;
						}
					}
				}
				
				// load image from net.
				
				final UrlFile file = processor.execV2(new UrlFileGetRequest(url.toString()), null);
				// The blocking download ran on this pool thread; decoding and the onLoad call move
				// to the handler through onSuccess.
				handler.post(new Runnable(){
					@Override
					public void run() {
						apiCallback.onSuccess(file);
					}
				});
			} catch (final Throwable e) {
				// Any Throwable from the cache read or download lands here and is posted as
				// onError; an HTTP status line is added to the log when present.
				StringBuilder errMsg = new StringBuilder("get image error. url:");
				errMsg.append(url);
				
				if(e instanceof RequestFailException) {
					errMsg.append(",status line:");
					errMsg.append(e.getMessage());
				}

				PPLog.w("pplus_ui", errMsg.toString());
				handler.post(new Runnable(){
					@Override
					public void run() {
						apiCallback.onError(e);
					}
				});
			}
		}
		
	}
}
