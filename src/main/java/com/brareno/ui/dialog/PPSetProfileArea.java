/*
 * A two-level picker that lets the user set the area on their profile. The first level lists top
 * areas. Tapping one stores it in selected0DepthItem and loads its sub-areas. Tapping a sub-area
 * saves the pair. A top area with no sub-areas is saved with a county serial of 0. After a
 * successful save, the stored area is read back and returned through JSONManager.invokeOnProfile
 * as JSON. Failure, or closing at the top level, reports invokeOnProfileFail instead. Every exit
 * also sends invokeOnViewClose(5).
 */
package com.brareno.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPSetProfileArea extends PPWhiteBaseDialog {

	GridView gvArea;
	boolean btnClickedFlag = false;
	
	/**
	 * Null means the top-level list is showing. Non-null means its sub-areas are showing, and back
	 * returns to the top level.
	 */
	private AreaItem selected0DepthItem = null;
	private AreaAdapter areaAdapter = null;
	
	/**
	 * Serials of the user's current district and county, filled by init(); until then rows are
	 * compared against these initial values.
	 */
	private long userDistrictSrl = 1000000;
	private long userCountySrl = 1000000;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		setTitle(getString(R.string.pp_profile_area));
		
		titleView.setBackImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected0DepthItem != null) {
					goto1Depth();
				}
			}
		});
		
		titleView.setCloseImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}
		});

		gvArea = (GridView) findViewById(R.id.profile_area);
		gvArea.requestFocusFromTouch();
		gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps are ignored while the flag is set. btnRelease clears it 300 ms later, so a
				// double tap cannot both select a level and save.
				if (!btnClickedFlag) {
					btnClickedFlag = true;

					btnRelease();

					PPLog.d("PPSetProfileArea click: " + position);

					if (selected0DepthItem == null) {
						selected0DepthItem = (AreaItem)areaAdapter.getItem(position);
						requestData(2, selected0DepthItem.getSrl());
					} else {
						AreaItem item = (AreaItem)areaAdapter.getItem(position);
						
						saveProfileArea(selected0DepthItem.getSrl(), item.getSrl());
					}
				}
			}
		});

		requestData(1, 0);
	}

	@Override
	protected void init() {
		layoutId = R.layout.pp_white_base_noscroll_screen;
		
		// 사용자가 설정한 area code 값을 저장하기 위해서
		// 해당 함수 호출
		PPCore.getInstance().getProfileArea(
				new ApiCallbackAdapter<MyArea>() {

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onSuccess(MyArea result) {
						userDistrictSrl = result.getDistrictSrl();
						userCountySrl = result.getCountySrl();
					}
				});
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_set_profile_area;
	}

	@Override
	public void onBackPressed() {
		// Back at the sub-area level returns to the top level. At the top level it closes and
		// reports a cancelled profile change (true, null).
		if (selected0DepthItem != null) {
			goto1Depth();
		} else {
			finish();
			JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
			JSONManager.invokeOnViewClose(5);
		}
	}
	
	private void goto1Depth() {
		selected0DepthItem = null;
		requestData(1, 0);
	}
	
	/**
	 * 코드 뎁스와 부모코드로 도시 목록을 가져오거나 구/군/면/읍 목록을 가져옵니다.
	 * 구/군/면/읍 목록이 없으면 선택한 도시로 저장된다.
	 * @param depth	1: 도시   2: 구/군/면/읍
	 * @param code 부모 지역 코드
	 */
	private void requestData(final int depth, long code) {
		
		// Clears the old rows before the request, so the previous level does not stay visible
		// while loading or after an error.
		if (areaAdapter != null) {
			areaAdapter.clear();
			areaAdapter.notifyDataSetChanged();
		}
		
		// 로딩 다이얼로그
		showDialog(DIAG_LOADING);
		
		PPCore.getInstance().listProfileArea(
				new ApiCallbackAdapter<List<AreaItem>>() {
					@Override
					public void onError(Throwable e) {
						// On error only the loading dialog is removed, leaving an empty grid. The
						// user can still leave with back or close.
						dismissDialogSafe(DIAG_LOADING);
						PPLog.d("0depth onError:" + e);
					}

					@Override
					public void onSuccess(List<AreaItem> result) {
						
						dismissDialogSafe(DIAG_LOADING);
						
						// Depth 2 with an empty result means the chosen top area has no sub-areas,
						// so it is saved directly with a county serial of 0.
						if ((2 == depth) && (result.size() == 0)) {
							// 2-depth 가 존재하지 않는다면, 
							// 해당 1-depth 를 지역정보로 설정한다.
							saveProfileArea(selected0DepthItem.getSrl(), 0);
							
						} else {
							// 목록을 출력한다.
							setContent(result);
						}
					}
				}, depth, code);
	}

	private void setContent(List<AreaItem> items) {
		// A new adapter is created for each level. The title shows the chosen top area's name and
		// the back arrow is shown only at the second level.
		areaAdapter = new AreaAdapter(items);
		gvArea.setAdapter(areaAdapter);

		if (selected0DepthItem == null) {
			setTitle(getString(R.string.pp_profile_area));
			titleView.setBackVisible(View.INVISIBLE);
		} else {
			setTitle(selected0DepthItem.getName());
			titleView.setBackVisible(View.VISIBLE);
		}
	}
	
	class AreaAdapter extends ArrayAdapter<AreaItem> {
		
		public AreaAdapter(List<AreaItem> items) {
			super(getApplicationContext(), R.layout.pp_white_diag_set_profile_area_item, items);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				convertView = inflater.inflate(R.layout.pp_white_diag_set_profile_area_item, parent, false);
			}

			TextView text = (TextView) convertView.findViewById(R.id.row_item);
			text.setText(((AreaItem)getItem(position)).getName());
			
			// A row is highlighted when its serial matches either the saved district or the saved
			// county, so the saved entry is marked on both levels.
			if( (userDistrictSrl == ((AreaItem)getItem(position)).getSrl()) ||
				(userCountySrl == ((AreaItem)getItem(position)).getSrl()) ) { // 해당 사용자가 설정한 지역 인경우
				
				TextView tv = (TextView) convertView.findViewById(R.id.row_item);
				tv.setTextColor(Color.parseColor("#3b3b3b"));
				tv.setBackgroundResource(R.drawable.pp_profile_item_area_selected_bg);
				
			} 

			return convertView;
		}
	}
	
	private void btnRelease() {
		
		// Posting the reset on the title view delays it by 300 ms on the UI thread.
		titleView.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnClickedFlag = false;
			}
		}, 300);
	}
	
	/**
	 * 헤당 County 를 저장합니다.
	 */
	private void saveProfileArea(long districtSrl, long countySrl) {
		
		// Saving is chained. Once setProfileArea succeeds, getProfileArea reads the stored area
		// back and serializes it with Gson for invokeOnProfile. An error at either step finishes
		// the screen and reports failure with the exception.
		PPCore.getInstance().setProfileArea(
				new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onError(Throwable e) {
						finish();
						JSONManager.invokeOnProfileFail("area", false, e,
								CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
						JSONManager.invokeOnViewClose(5);
					}

					@Override
					public void onSuccess(Boolean result) {
						PPCore.getInstance().getProfileArea(
								new ApiCallbackAdapter<MyArea>() {

									@Override
									public void onError(Throwable e) {
										finish();
										JSONManager.invokeOnProfileFail("area", false, e,
												CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
										JSONManager.invokeOnViewClose(5);
									}

									@Override
									public void onSuccess(MyArea result) {
										finish();
										String temp = Util.getGson().toJson(result);
										JSONManager.invokeOnProfile("area", temp,
												CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
										JSONManager.invokeOnViewClose(5);
									}
								});
					}
				}, districtSrl, countySrl); 
	}
}
