/*
 * Draws an image that is clipped either to a centred circle or to the whole view, depending on the
 * float type in OrcaCore's page response. onDraw paints a mask shape into an offscreen layer,
 * switches the paint to SRC_IN so the scaled bitmap keeps only the pixels over the mask, then
 * resets the paint and restores the layer.
 */
package net.daldanor.sdk.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.entity.PageInfo;
import net.daldanor.sdk.entity.PageResponse;
import net.daldanor.sdk.util.DebugTools;

/**
 * Extend ImageView
 */
public class FloatImageView extends ImageView {

	private final String TAG = "[ORCA] " + this.getClass().getSimpleName();

	private PorterDuffXfermode porterDuffXfermode;

	private Paint paint;

	private Bitmap bitmap;

	public FloatImageView(Context context, Drawable drawable) {
		super(context);
		DebugTools.d(this.TAG, "constructor FloatImageView(Context context)");
		paint = new Paint();
		// The drawable must be a BitmapDrawable, or this cast throws.
		bitmap = ((BitmapDrawable) drawable).getBitmap();
		porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DebugTools.d(TAG, "onDraw");
		// The separate layer means SRC_IN composites only against the mask drawn here, not against
		// whatever is already on screen.
		int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);

		float radius;
		// The radius is half of the shorter side, e.g. a 100x60 view gives radius 30 centred at
		// (50, 30).
		if (getWidth() < getHeight()) {
			radius = getWidth() / 2.0f;
		} else {
			radius = getHeight() / 2.0f;
		}
		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		paint.setAntiAlias(true);

		OrcaCore orcaCore = OrcaCore.getInstance();
		PageResponse pageObj = orcaCore.getPageResponse();
		// Type 1 masks the image to a circle, others fill the whole view
		if (pageObj.getResult().getFitype() == PageInfo.FLOAT_TYPE_CIRCLE) {
			canvas.drawCircle(cx, cy, radius, paint);
		} else {
			// Filling the whole layer makes the mask cover everything, so the full image shows.
			canvas.drawPaint(paint);
		}
		paint.setXfermode(porterDuffXfermode);

		//Scaled image
		Bitmap bmp = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);
		canvas.drawBitmap(bmp, 0, 0, paint);
		// The xfermode is reset so that the next draw paints its mask normally.
		paint.setXfermode(null);
		canvas.restoreToCount(saveCount);
	}

}
