/*
 * Decodes images from content URIs at reduced size, encodes Bitmaps as PNG bytes, and scales
 * bitmaps or converts sizes. loadScaledBitmap reads the image bounds first, then decodes with a
 * power-of-two sample size when both sides exceed twice the clamp. loadScaledPNGImage chains that
 * decode into createPNGImage and recycles the intermediate Bitmap.
 */
package jp.synotia.sdk.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    public static Bitmap loadScaledBitmap(Context context, Uri uri, int clampWidth, int clampHeight)
            throws IOException {
        if (context == null || uri == null) {
            throw new NullPointerException("context or uri is null");
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream optInputStream = null;
        InputStream bitmapInputStream = null;

        try {
            // The bounds pass consumes this stream, so a second stream is opened for the real
            // decode; the finally block closes both.
            optInputStream = context.getContentResolver().openInputStream(uri);

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(optInputStream, null, options);

            // in_sample_size の値は 2 の乗数にする
            float scaleW = (float) options.outWidth / clampWidth;
            float scaleH = (float) options.outHeight / clampHeight;

            Logger.d("loadScaledBitmap imageW:" + options.outWidth + " imageH:" + options.outHeight);
            Logger.d("loadScaledBitmap scaleW:" + scaleW + " scaleH:" + scaleH);

            // Sampling happens only when both ratios exceed 2. The loop keeps the largest power of
            // two strictly below the floor of the larger ratio, with 2 as the minimum. For
            // example, 4000x3000 against a 1000x1000 clamp gives ratios 4.0 and 3.0, tmpScale 4
            // and sample size 2, decoding to about 2000x1500. A larger ratio of 5.3 gives 4.
            if (scaleW > 2.0 && scaleH > 2.0) {
                int tmpScale = (int) Math.floor(Math.max(scaleW, scaleH));
                int nextScale = 2;
                int scale = nextScale;
                while (tmpScale > nextScale) {
                    scale = nextScale;
                    nextScale *= 2;
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                Logger.d("loadScaledBitmap sample size: " + scale);
                bitmapInputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(bitmapInputStream, null, options);
            } else {
                Logger.d("loadScaledBitmap not scaled");
                bitmapInputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(bitmapInputStream);
            }
        } finally {
            if (optInputStream != null) {
                optInputStream.close();
            }
            if (bitmapInputStream != null) {
                bitmapInputStream.close();
            }
        }

        return bitmap;
    }

    public static byte[] loadScaledPNGImage(Context context, Uri uri, int clampWidth,
            int clampHeight) throws IOException {
        byte[] ret = null;

        // A null Bitmap gives a null result. Otherwise the Bitmap is recycled after encoding, even
        // if encoding throws, so the caller receives only bytes.
        Bitmap bitmap = loadScaledBitmap(context, uri, clampWidth, clampHeight);

        if (bitmap != null) {
            try {
                ret = createPNGImage(bitmap);
            } finally {
                bitmap.recycle();
            }
        }

        return ret;
    }

    public static byte[] createPNGImage(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null");
        }

        ByteArrayOutputStream os = null;
        byte[] ret = null;

        try {
            os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored; a failed compress leaves the
            // result null.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, os)) {
                ret = os.toByteArray();
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.e(e.getMessage(), e);
                }
            }
        }

        return ret;
    }

    public static int pixelToDip(DisplayMetrics metrics, int pixel) {
        // Multiplies by density and truncates toward zero, e.g. 10 at density 2.0 gives 20.
        return (int) (metrics.density * pixel);
    }

    public static Bitmap createResizedBitmap(Bitmap bitmap, float width, float height) {
        // Per-axis factors map the source onto the target size, e.g. 200x100 to 100x100 gives 0.5
        // and 1.0. Filtering is on for smoother scaling.
        float resizeScaleWidth = width / bitmap.getWidth();
        float resizeScaleHeight = height / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(resizeScaleWidth, resizeScaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

}
