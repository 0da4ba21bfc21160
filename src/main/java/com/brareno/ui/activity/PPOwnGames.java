package com.brareno.ui.activity;

import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.List;

/** The dashboard's list of the games the member plays (PPMainMe, request code 1223200). */
public class PPOwnGames extends PPTitleActivity {
	private PPGameAdapter gameAdapter;

	@Override
	int getContentId() {
		return R.layout.pp_own_games;
	}

	@Override
	void init() {
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}
		RectangleListView list = (RectangleListView) findViewById(R.id.pp_main_me_games);
		gameAdapter = new PPGameAdapter(getApplicationContext(), R.layout.pp_row_common_list);
		gameAdapter.setListViewHeightAutoChange(list);
		list.setAdapter(gameAdapter);
		reloadData();
	}

	@Override
	protected void reloadData() {
		final BitmapDrawable defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
		final int iconSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small);
		gameAdapter.clear();
		showLoadingSplash();
		PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {
			@Override
			public void addItem(List<App> apps) {
				stopLoadingSplash();
				for (App app : apps) {
					gameAdapter.add(new PPGameItem(app, defaultIcon, iconSize));
				}
				setTitle(getResources().getQuantityString(R.plurals.pp_me_own_games, apps.size(), apps.size()));
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				gotoError(e);
			}
		}, -1, new PagingParam(0, 99999));
	}
}
