package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

import java.lang.reflect.Method;

/**
 * ListView with a rounded background whose children are clipped to the same rounded shape.
 */
public class RoundedRectListView extends ListView {

	/**
	 * Static, so the first constructor loads the radius and every instance shares it.
	 */
	private static float RADIUS = -1f;
	private Path mClip;
	
	
	@Override
	public boolean performItemClick(View view, int position, long id) {
	    // Clicks at or past the last real item of a PPListAdapter (the "more" row) are consumed here
	    // so that onListItemClick is not called for them.
	    Adapter adapter = getAdapter();
	    if(adapter instanceof PPListAdapter){
	        int count = ((PPListAdapter<?>) adapter).getItemCount();
	        if(position >= count){
	            //무시한다.
	            return true;
	        }	            
	    }
	    return super.performItemClick(view, position, id);
	}

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (RADIUS < 0f)
			RADIUS = context.getResources().getDimensionPixelOffset(R.dimen.pp_listview_radius);

		init();
	}

	/** Corner radius of the list; RectangleListView makes it 0. */
	protected float radius() {
		return RADIUS;
	}

	private void init() {
		GradientDrawable gd = new GradientDrawable();
		// Runs from the constructor, so an overriding radius() must not rely on subclass fields,
		// which are not yet set.
		gd.setCornerRadius(radius());
		gd.setColor(0xfff2f2f2);
		setBackgroundDrawable(gd);
		// A zero cache colour hint keeps the custom background from turning solid while scrolling.
		setCacheColorHint(0);
		setVerticalFadingEdgeEnabled(false);
		
		StateListDrawable sld = new StateListDrawable();
		sld.addState(View.PRESSED_ENABLED_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xffe6e6e6,0xffe6e6e6})); // click color
		sld.addState(View.EMPTY_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xfff2f2f2,0xfff2f2f2})); // normal state
		this.setSelector(sld);


		// And below is THE solution to remove footer line on ListView.
		// But, it seems to be called only from Gingerbread (2.3).
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				// Looked up by reflection; any failure is ignored so the list still works without
				// it.
				Method m = this.getClass().getMethod("setOverscrollFooter", Drawable.class);
				if (m != null) {
					m.invoke(this, (Drawable) null);
				}
			} catch (Throwable e) {
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Rebuilt on every size change so the clip matches the current bounds.
		mClip = new Path();
		RectF rect = new RectF(0,0,w,h);
		mClip.addRoundRect(rect, radius(), radius(), Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw (Canvas canvas) {
		// Save and restore limit the clip to the children drawn between them.
		canvas.save();
		try {
			canvas.clipPath(mClip);
		} catch (Throwable ex) {	// clip path가 지원안되는 그래픽하다면 overlay scroll bar가 나오는 대신에 round 처리를 하지 않음.
			   PPLog.d("pplus_temp", "clipPath failed:" + ex.toString()); 
		}
		
		super.dispatchDraw(canvas);
		
		canvas.restore();
	}
}
