/*
 * Shows a blurred, untitled error screen whose content depends on the ERROR_TYPE extra, which
 * holds a class name string. Timeout and connection failures swap the message for a reload button
 * that returns result 1123888. The close button and the back key both call exit, which returns
 * 1123899 and reports the view_kind extra as closed when WHITELABEL is set, and otherwise leaves
 * through UIHelper.exitToGame.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

public class PPError extends PPBaseActivity {
	public static String ERROR_TYPE_UNKNOWN="UNKNOWN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }
		// The flags and the no-title feature are set before initView calls setContentView, because
		// Android requires requestWindowFeature to come before the content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String errorClass = getIntent().getExtras().getString("ERROR_TYPE");
		initView(errorClass);
	}
	
	public void initView(String errorClass)
	{
		setContentView(R.layout.pp_error);
		TextView myPokkoText = (TextView) findViewById(R.id.pp_top_status_text);

    	// The top bar shows the user name only when the layout has that view and a user is logged
    	// in.
    	if(myPokkoText != null &&
    			PPCore.getInstance().isLoggedIn()) {

    		myPokkoText.setText(UIHelper.getUserName(this.getApplicationContext()));
    	}
    	
    	((ImageButton) findViewById(R.id.pp_topstatus_close)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				exit();
			}
    	});

		// Full class names are compared, so a subclass of these exceptions keeps the plain message
		// and gets no reload button.
		if (errorClass.equals(TimeoutException.class.getName())
				|| errorClass.equals(ConnectException.class.getName())
				|| errorClass.equals(HttpHostConnectException.class.getName())) {
			View tvContent = findViewById(R.id.pp_error_tv_content);
			tvContent.setVisibility(View.GONE);
			Button btnReload = (Button) findViewById(R.id.pp_btn_reload);
			btnReload.setVisibility(View.VISIBLE);
			btnReload.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					setResult(1123888);
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		if(getIntent().getExtras().getBoolean("WHITELABEL", false)) {
			setResult(1123899);
			JSONManager.invokeOnViewClose(getIntent().getExtras().getInt("view_kind"));
			finish();
		}
		else {
			UIHelper.exitToGame(this);
		}
	}
}
