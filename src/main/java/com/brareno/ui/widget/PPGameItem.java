package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.Calendar;
import java.util.Date;

/**
 * A row of PPGameAdapter: one of the member's games.
 */
public class PPGameItem {
	private final App app;
	private final PPUrlImage icon;

	public PPGameItem(App app, BitmapDrawable defaultIcon, int iconSizePx) {
		this.app = app;
		icon = new PPUrlImage(defaultIcon, defaultIcon, app.getImageUrl(iconSizePx))
				.setCustomImageCoord(new int[] { iconSizePx, iconSizePx });
	}

	public String getTitle() {
		return app.getAppTitle();
	}

	public PPUrlImage getIcon() {
		return icon;
	}

	/** "today", "yesterday" or "n days ago", counted in calendar days; empty if never played. */
	public String getLastPlayed(Context ctx) {
		Date last = app.getLastLoginDt();
		if (last == null) {
			return "";
		}
		long days = Math.round((startOfDay(new Date()) - startOfDay(last)) / (24.0 * 60 * 60 * 1000));
		if (days <= 0) {
			return ctx.getString(R.string.pp_lastplay_today);
		} else if (days == 1) {
			return ctx.getString(R.string.pp_lastplay_yesterday);
		}
		return ctx.getString(R.string.pp_lastplay_ndaysago, days);
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
