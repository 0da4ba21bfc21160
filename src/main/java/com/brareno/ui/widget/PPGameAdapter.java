package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPImageCallback;

/**
 * The member's games: icon (pp_image), title (pp_name) and when it was last played (pp_lastplayed).
 */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

	public PPGameAdapter(Context context, int rowLayout) {
		super(context, rowLayout);
	}

	@Override
	protected void setItemContent(int position, View v, final PPGameItem item) {
		super.setItemContent(position, v, item);
		((TextView) v.findViewById(R.id.pp_name)).setText(item.getTitle());
		((TextView) v.findViewById(R.id.pp_lastplayed)).setText(item.getLastPlayed(getContext()));

		final ImageView icon = (ImageView) v.findViewById(R.id.pp_image);
		icon.setTag(item);
		icon.setImageDrawable(item.getIcon().getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable image) {
				if (icon.getTag() == item) { // the row may show another game by now
					icon.setImageDrawable(image);
				}
			}
		}));
	}
}
