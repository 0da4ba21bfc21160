/*
 * Confirms deletion of the member account. onCreate checks the instance, builds the widgets, fills
 * a display-only list with the member's apps and wires the close and confirm buttons. Confirm
 * opens a dialog. On OK, local device, policy and push flags are reset first, then the unregister
 * request is sent; success logs out and exits to the game, while failure shows an error dialog.
 * Close and back both finish with RESULT_CANCELED.
 */
package com.brareno.ui.activity.login;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.List;

public class PPUnregisterMemberConfirm extends PPWhiteBaseActivity {
    TextView listTitle;
    RectangleListView appList;
    Button closeBtn, confirmBtn;
    
    PPCommonAdapter<PPGameItem> gameAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // manually remove override transition animation
        overridePendingTransition(0, 0);
        
        if(!Utility.checkValidInstance(true)) {
        	finish();
        	// Returning right after finish keeps setWidget and setListener from running on an
        	// invalid instance.
        	return;
        } else {
        	setWidget();
            setListener();
        }
    }
    
    private void setWidget() {
        setTitle(getString(R.string.pp_unregister_member_title));
        
        titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
        closeBtn = titleView.getRightButton(getString(R.string.pp_close));
        
        confirmBtn = (Button)findViewById(R.id.pp_btn_agree);
        // The shared agree footer button is relabelled with the unregister title.
        confirmBtn.setText(R.string.pp_unregister_member_title);
        
        listTitle = (TextView)findViewById(R.id.pp_list_top_row);
        appList = (RectangleListView)findViewById(R.id.pp_member_unregister_confirm_apps);
        
        setAppList();
    }
    
    private void setListener() {
    	closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
    	
    	confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showConfirmDiag(PPUnregisterMemberConfirm.this, getString(R.string.pp_unregister_auto_info_alert), true, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//unregister & unsubscribe
						Utility.unsetDeviceUsed();
						PPCore.getInstance().setUsedDevice(false);
						
						Utility.setAgreeAllPolicy(false);
						Utility.savePushAllow(true);
						Utility.saveLocalPushAllow(true);
						
						PPCore.getInstance().unRegisterUserData(new ApiCallbackAdapter<Boolean>() {
							@Override
							public void onError(Throwable e) {
								super.onError(e);
								UIHelper.showConfirmDiag(PPUnregisterMemberConfirm.this, getString(R.string.pp_err_message_fail));
							}
							@Override
							public void onSuccess(Boolean result) {
								super.onSuccess(result);
								// Logout runs before exitToGame, so the session is cleared before
								// leaving.
								PPCore.getInstance().logout();
								UIHelper.exitToGame(PPUnregisterMemberConfirm.this);
							}
						});						
					}
				}, R.string.pp_confirm, true);
			}
		});
    }
    
	/**
	 * Back goes through onCancel so that the result is always RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		onCancel();
	}
    
    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    private void setAppList() {
        int rowLayout = R.layout.pp_row_common_list;
        // Rows hide their arrow because the list is display-only.
        gameAdapter = new PPGameAdapter(getApplicationContext(), rowLayout) {
			@Override
			protected boolean showArrow() {
				return false;
			}
        };
        gameAdapter.setListViewHeightAutoChange(appList);
        appList.setAdapter(gameAdapter);
        // setChoiceMode is called only on API level 11 and above.
        if(Build.VERSION.SDK_INT >= 11)
        	appList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        appList.setClickable(false);
        appList.setFocusable(false);
        appList.setSelected(false);
        final BitmapDrawable defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
        // Each batch of apps is added with the loading icon as its placeholder at the small
        // profile size. The title shows the size of that batch, so 3 apps format
        // pp_unregister_list_title with 3.
        PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {
            @Override
            public void addItem(List<App> apps) {
                if (apps != null) {
                    for (App app : apps) {
                        gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small)));
                    }
                    listTitle.setText(getString(R.string.pp_unregister_list_title, apps.size()));
                }
            }
        }, -1, new PagingParam(0, 99999));
        // Refreshes the adapter right after the request is issued; the items themselves are added
        // later in addItem.
        gameAdapter.notifyDataSetChanged();
    }

	@Override
	protected void init() {
		
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_unregister_member_confirm;
	}

	@Override
	protected int getBottomId() {
		return R.layout.pp_white_footer_agree;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}
}
