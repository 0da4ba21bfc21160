/*
 * Shows a player's image, nickname and feeling text, and lets the user change the feeling through
 * a dialog. Tapping the chat box asks the hosting Activity for managed dialog 4.
 * makeFeelingEditDialog builds an edit dialog, and prepareEditFeelingDialog positions and refills
 * it, finding the field by FEELING_TEXT_ID. Confirming sends the text to PPCore.updateFeeling. On
 * success the shown feeling, the optional PlayerFeelingUpdateListener and the JSONManager
 * profile-change hook all receive the new text. Tapping the image or its edit button opens the
 * profile.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPPlayerInfo extends RelativeLayout {
    
    /**
     * View id given to the dialog's EditText so that prepareEditFeelingDialog can find it again.
     */
    private int FEELING_TEXT_ID = 888;
    /**
     * Once set through setUsingDialog, prepareEditFeelingDialog leaves the field empty instead of
     * refilling it with the current feeling.
     */
    private boolean usingDialog = false;
    PlayerFeelingUpdateListener listener = null;
    
    /**
     * Maximum number of characters the feeling field's length filter accepts.
     */
    private final int MAX_FEELING_LENGTH = 28;
    /**
     * The click listeners check this for an Activity; setContext can replace it.
     */
    private Context mContext;
    
    ImageView image;
    TextView nick;
    TextView feeling;
    Button imageEditBtn;
    LinearLayout chatbox;

    public PPPlayerInfo(Context context) {
        this(context, null);
    }

    public PPPlayerInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPPlayerInfo(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.pp_widget_player_info, this);

        image = (ImageView) findViewById(R.id.pp_player_image);
        nick = (TextView) findViewById(R.id.pp_player_nick);
        feeling = (TextView) findViewById(R.id.pp_player_feeling);
        imageEditBtn = (Button) findViewById(R.id.pp_player_image_btn);
        chatbox = (LinearLayout) findViewById(R.id.pp_player_chatbox);
        setListener();
        // The feeling text is only shown here; edits go through the dialog.
        feeling.setEnabled(false);
        feeling.setFocusable(false);
    }

    private void setListener() {
        chatbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Which dialog appears depends on how the Activity handles id 4; with a
                // non-Activity context the tap does nothing.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).showDialog(4);
                }

            }
        });
        OnClickListener profileClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext instanceof Activity) {
                    PPImpl.getInstanceIfValid().openProfile(mContext, "image", null);
                }
            }
        };
        // The image and its edit button share one listener.
        image.setOnClickListener(profileClickListener);
        imageEditBtn.setOnClickListener(profileClickListener);

    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public TextView getNick() {
        return nick;
    }

    public void setNick(TextView nick) {
        this.nick = nick;
    }

    public TextView getFeeling() {
        return feeling;
    }

    public void setFeeling(EditText state) {
        this.feeling = state;
    }    
    
    /**
     * Hides the edit button and drops the image and chat box click listeners; imageEditBtn keeps
     * its listener but is gone from view.
     */
    public void setNonEditable(){
        imageEditBtn.setVisibility(View.GONE);
        image.setFocusable(false);
        setFocusable(false);
        image.setOnClickListener(null);
        chatbox.setOnClickListener(null);
        
    }
    
    public void setUsingDialog(){
        usingDialog = true;
    }

    public PlayerFeelingUpdateListener getFeelingUpdateListener() {
        return listener;
    }

    public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
        this.listener = listener;
    }

    public void setContext(Activity ctx) {
        this.mContext = ctx;
    }
    
    /**
     * Builds the edit dialog without showing it, prefilled with the current feeling.
     */
    public Dialog makeFeelingEditDialog(Activity act){
        final AlertDialog alertDiag = new AlertDialog.Builder(act).create();
        
        alertDiag.setTitle(act.getString(R.string.pp_request_feeling));
        
        EditText ed = new EditText(act);
        ed.setId(FEELING_TEXT_ID);
        // append leaves the cursor after the prefilled text.
        ed.append(getFeeling().getText().toString());
        ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_FEELING_LENGTH) });
        ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action presses the confirm button, so it runs the same update as a tap
                // on that button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    alertDiag.getButton(Dialog.BUTTON_POSITIVE).performClick();
                }
                // Consumes only an Enter key event; a done action without a key event is reported
                // as unhandled after the click.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        alertDiag.setView(ed);
        // setButton sets the positive (confirm) button and setButton2 sets the negative (cancel)
        // button.
        alertDiag.setButton(act.getString(R.string.pp_confirm), new FeelingUpdateListener(ed, act));
        alertDiag.setButton2(act.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.hideKeyboard(getContext(), PPPlayerInfo.this.getWindowToken());
            }
        });
        return alertDiag;
    }
    
    /**
     * Expects a dialog from makeFeelingEditDialog, since the field is looked up by
     * FEELING_TEXT_ID.
     */
    public void prepareEditFeelingDialog(Dialog dialog){
        
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Opens the keyboard with the dialog and resizes the window to make room for it.
        params.softInputMode =  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE; 
        params.gravity = Gravity.TOP;
        params.y = getResources().getDimensionPixelOffset(R.dimen.pp_diag_margin_top);
        EditText et = (EditText)dialog.findViewById(FEELING_TEXT_ID);
        // Clearing and then appending puts the cursor after the current feeling; when usingDialog
        // is set, the field stays empty.
        et.setText("");
        if(!usingDialog)
           et.append(getFeeling().getText().toString());
        dialog.getWindow().setAttributes(params);
    }
    
    public interface PlayerFeelingUpdateListener {
        void prepareFeelingUpdate();

        void onFeelingUpdate(String newFeeling);
        
        void onFeelingUpdateFail(Throwable e);
    }
    

    /**
     * Confirm button handler; it keeps the edit field so the success step can read it.
     */
    class FeelingUpdateListener implements DialogInterface.OnClickListener {

        EditText ed;
        Activity act;
        
        public FeelingUpdateListener(EditText ed, Activity act) {
            this.ed = ed;
            this.act = act;

        }

        public void onClick(DialogInterface dialog, int which) {

            // The text to send is the last argument, read at the moment confirm is pressed.
            PPCore.getInstance().updateFeeling(new ApiCallbackAdapter<Boolean>() {
                ProgressDialog diag;
                
                // Shows a progress dialog for the request and tells the listener that an update is
                // starting.
                public void onPrepare() {
                    diag = UIHelper.getLoadingDiag(act, R.string.pp_progress);
                    diag.show();
                    if (listener != null)
                        listener.prepareFeelingUpdate();
                }

                @Override
                public void onError(Throwable e) {
                    UIHelper.dismissDialogSafely(diag);
                    if (listener != null)
                        listener.onFeelingUpdateFail(e);
                    UIHelper.hideKeyboard(getContext(), getWindowToken());
                }

                @Override
                public void onSuccess(Boolean result) {
                    UIHelper.dismissDialogSafely(diag);
                    // The listener and the shown feeling get the field's text as it stands when
                    // the reply arrives.
                    String changedFeeling = ed.getText().toString();
                    if (listener != null){
                        listener.onFeelingUpdate(changedFeeling);
                    }
                    feeling.setText(changedFeeling);
                    UIHelper.hideKeyboard(getContext(), getWindowToken());
                    // Passes the new feeling to JSONManager's profile-change hook, with null and
                    // false as the other arguments.
                    JSONManager.invokeOnProfileChange(null, changedFeeling, false);


                }
            }, ed.getText().toString());
        }
    }


}
