/*
 * Draws its image clipped to a rounded rectangle over a translucent rounded backing, or a bundled
 * user icon when there is no bitmap. The first draw after an image is set scales the bitmap to the
 * view's size once. The image setters clear imageResized, so a new image is scaled again.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

public class PPRoundedImage extends ImageView {

	/**
	 * Static, so both radii are read from resources on the first draw of any instance and shared
	 * by all instances.
	 */
	private static int outerRadius = -1;
	private static int innerRadius = -1;
	private boolean imageResized = false;

	public PPRoundedImage(Context context) {
		super(context);
	}

	public PPRoundedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (outerRadius < 0) {
			outerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius);
			innerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius_inner);
		}
		Drawable d = getDrawable();
		// Casts any drawable that is set to BitmapDrawable.
		Bitmap orig = d == null ? null : ((BitmapDrawable)d).getBitmap();
		if (!imageResized && orig != null) {
			PPLog.d("pplus_ui", "PPRoundImage onDraw resize: target coord" + this.getWidth() + "," + this.getHeight());
			Bitmap resized = ImageGetter.resize(orig, null, new int[] {this.getWidth(), this.getHeight() });
			// setImageBitmap clears imageResized, so the flag is set only after it returns; in the
			// other order the bitmap would be rescaled on every draw.
			setImageBitmap(resized);
			orig = resized;
			imageResized = true;
		}
		
		Paint p = new Paint();
		canvas.drawColor(Color.TRANSPARENT);
		// Alpha 102 of 255 is about 40% black, drawn 3 pixels shorter than the view as a backing
		// for the image.
		p.setColor(Color.argb(102, 0, 0, 0));
		p.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight() - 3), outerRadius, outerRadius, p);

		// Draws into an offscreen layer so that SRC_IN below keeps bitmap pixels only inside the
		// mask drawn next.
		int sc = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);
		// Only the mask's opacity matters, because SRC_IN uses its alpha.
		p.setColor(0xFF0000FF);
		canvas.drawRoundRect(new RectF(0, 1, this.getWidth(), this.getHeight()), innerRadius, innerRadius, p);
		p.setAntiAlias(false);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (orig == null) {
			orig = BitmapFactory.decodeResource(getResources(), R.drawable.pp_user_icon_small);
		}
		canvas.drawBitmap(orig, 0, 0, p);
		p.setXfermode(null);
		// Composites the masked layer back onto the canvas.
		canvas.restoreToCount(sc);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		PPLog.d("pplus_ui", "PPRoundImage bm set:coord"
				+ (bm == null ? "null" : bm.getWidth() + "," + bm.getHeight()));
		imageResized = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		imageResized = false;
	}
}
