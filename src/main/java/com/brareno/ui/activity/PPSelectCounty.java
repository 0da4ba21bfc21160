/*
 * Lists the counties of a district passed in the intent, lets the user pick one and returns it as
 * the activity result. init reads the district and previously selected county serial and wires a
 * shared DistrictAdapter into the list. It then calls reloadData, which fetches the counties for
 * the district's serial from PPCore and refills the adapter. A tapped county is given the parent
 * district's name and returned as the "county" extra with RESULT_OK.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectCounty extends PPWhiteLabelSupportingActivity {
	District district;
	String districtName = null;
	RoundedRectListView lv;
	PPSelectDistrict.DistrictAdapter adapter;
	int previousSelectedCountySrl;
	
	@Override
	int getContentId(){
      return R.layout.pp_select_county;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
        	finish();
            return;
        }
	}
	@Override
	void init() {
		// Both the "county" parcelable and the "county_srl" int extras are expected, and null
		// extras would throw here.
		district = getIntent().getExtras().getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		
		lv = (RoundedRectListView) findViewById(R.id.countylist);
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);

		lv.setAdapter(adapter);

		adapter.setListViewHeightAutoChange(lv);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				District item = adapter.getItem(position);
				// districtName is assigned after the listener is registered but before the list is
				// filled, so any clicked item gets the parent name.
				item.setDistrictName(districtName);
				intent.putExtra("county", item);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		districtName = district.getDistrictName();
		setTitle(districtName);
        
        reloadData();
	}
	
	@Override
    protected void reloadData() {
		// The splash is stopped only on success, and errors are handed to gotoError instead.
		showLoadingSplash();
		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onError(Throwable throwable) {
				gotoError(throwable);
			}

			@Override
			public void onSuccess(List<District> result) {
				// Clearing first makes each reload replace the list instead of appending
				// duplicates.
				adapter.clear();
				for(District item : result){
					adapter.add(item);
				}
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}
		}, district.getDistrictSrl());
    }
	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
}
