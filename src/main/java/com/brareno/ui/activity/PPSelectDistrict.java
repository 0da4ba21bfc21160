/*
 * Lets the user pick a district and hands it back to the caller as a "county" extra with
 * RESULT_OK. init builds two fixed one-row lists (current position and global) and a district list
 * loaded from the server. Tapping a fixed row or the ETC district returns at once. Other districts
 * open the county screen, and its OK result is passed straight back through finishSelect. The
 * caller's "county_srl" extra goes to every adapter so the matching row shows a check mark.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {

	RoundedRectListView districtLv;
	DistrictAdapter adapter;

	int previousSelectedCountySrl;

	@Override
	int getContentId() {
		return R.layout.pp_select_district;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already run init through PPTitleActivity, so this check closes the
		// screen only after init has run.
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}
	}

	@Override
	void init() {
		districtLv = (RoundedRectListView) findViewById(R.id.pp_select_dist_list);

		PPTitle title = (PPTitle) findViewById(R.id.pp_title);
		title.setText(getString(R.string.pp_tab_game_area));

		RoundedRectListView currLv = (RoundedRectListView) findViewById(R.id.pp_select_dist_curr);
		RoundedRectListView globalLv = (RoundedRectListView) findViewById(R.id.pp_select_dist_global);

		// The launching intent must carry extras here; if the "county_srl" key is missing, getInt
		// yields 0.
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		
		// These rows are built locally with fixed serials, so they use the same adapter and click
		// path as server districts.
		District currPosition = new District();
		currPosition.setDistrictName(getString(R.string.pp_district_current_position_f, Utility.getAreaNameTxt(getResources())));
		currPosition.setDistrictSrl(District.DISTRICT_SRL_CURRENT_POSITION);
		
		District global = new District();
		global.setDistrictSrl(District.DISTRICT_SRL_GLOBAL);
		global.setDistrictName(getString(R.string.pp_district_global));

		setListView(currLv, Util.newList(new District[] { currPosition }));
		setListView(globalLv, Util.newList(new District[] { global }));

		// One listener serves both fixed lists, since tapping either single row just returns its
		// District.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finishSelect((District) parent.getAdapter().getItem(position));
			}
		};

		currLv.setOnItemClickListener(listener);
		globalLv.setOnItemClickListener(listener);

		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District item = (District) parent.getAdapter().getItem(position);
				// district 9999 has no counties and is selected directly
				if(item.getDistrictSrl() == District.DISTRICT_SRL_ETC) {
					finishSelect(item);	
				} else {
					openSelectCountyActivity(item);	
				}				
			}
		});
		reloadData();
	}

	/**
	 * Each call makes a new adapter, so calling it again on the same list replaces its rows rather
	 * than appending. isForCounty is false, so rows show district names.
	 */
	private void setListView(ListView lv, List<District> items) {
		DistrictAdapter adapter = new DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, false);
		lv.setAdapter(adapter);
		// The list's height follows its row count, so the fixed lists take only as much room as
		// their single row.
		adapter.setListViewHeightAutoChange(lv);
		for (final District i : items) {
			adapter.add(i);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData() {
		// The splash stays up until onSuccess; on failure gotoError takes over instead.
		showLoadingSplash();
		PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<District> result) {
				setListView(districtLv, result);
				stopLoadingSplash();
			}
		});
	}

	/**
	 * Passes the district, the caller's selected serial and the white-label flag, so the county
	 * screen can mark the current pick and exit the same way.
	 */
	private void openSelectCountyActivity(District item) {
		Intent intent = new Intent(this, PPSelectCounty.class);
		intent.putExtra("county", item);
		intent.putExtra("county_srl", previousSelectedCountySrl);
		intent.putExtra("WHITELABEL", isWhiteLabel);
		// request code for the county selection screen
		startActivityForResult(intent, 1123304);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1123304) {
				// The county screen returns its pick under the same "county" key, and it is
				// forwarded unchanged to this screen's caller.
				District dist = data.getExtras().getParcelable("county");
				finishSelect(dist);
			}
		}
	}

	/**
	 * Every successful path ends here: both fixed rows, the ETC district and county results.
	 */
	private void finishSelect(District dist) {
		Intent intent = new Intent();
		intent.putExtra("county", dist);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}



	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	/**
	 * Row adapter shared with county lists. isForCounty switches the shown name to the county name
	 * and hides the arrow.
	 */
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {
		private boolean isForCounty = false;
		private int previousSelectCountySrl;

		class Tag {
			final ImageView arrowImg;
			final TextView nameTv;

			Tag(View view) {
				arrowImg = (ImageView) view.findViewById(R.id.pp_district_expand);
				nameTv = (TextView) view.findViewById(R.id.pp_district_name);
			}
		}

		public DistrictAdapter(Context _context, int _previousSelectCountySrl, boolean _isForCounty) {
			super(_context, R.layout.pp_row_district);
			this.previousSelectCountySrl = _previousSelectCountySrl;
			isForCounty = _isForCounty;
		}

		@Override
		protected void setItemContent(final int position, View v, District t) {
			// The row's child views are cached in its tag, so a recycled row skips the
			// findViewById lookups.
			Tag tag = (Tag) v.getTag();
			if (tag == null) {
				tag = new Tag(v);
				v.setTag(tag);
			}

			tag.nameTv.setText(isForCounty ? t.getCountyName() : t.getDistrictName());
			
			// Hides the expand arrow for special districts and for county rows.
			if (t.isSpecialDistrict() || isForCounty) {
				tag.arrowImg.setVisibility(View.GONE);
			}
			
			// mark the previously selected county with a check
			if (t.getCountySrl() == previousSelectCountySrl) {
				// The arrow view is reused for the check and made visible again even if it was
				// hidden above. For example, a county row whose serial equals the caller's shows
				// only the check.
				tag.arrowImg.setVisibility(View.VISIBLE);
				tag.arrowImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pp_ic_ok_check));
			}
		}
	}
}
