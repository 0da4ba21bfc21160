/*
 * Shows one alert dialog in its own activity, chosen by an int extra: a maintenance notice, a
 * retry prompt for a cache or network failure, or a request for overlay permission. The retry path
 * asks OrcaCore again for the recommend page, using the parameters stored in getFloatParams.
 * Whatever the outcome, it then checks the network and the cache and decides what to open next.
 * That can be another retry dialog through alertRetryDialog, ContentsActivity for multi-scene
 * requests, or the recommend page itself. Each dialog is non-cancelable, so only its buttons, each
 * of which finishes this activity, end it.
 */
package net.daldanor.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.OrcaPreference;
import net.daldanor.sdk.floating.ContentsActivity;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.Tools;

public class DialogActivity extends Activity {
    /**
     * Button labels shown to the user; the retry and close labels are Japanese.
     */
    public static final String BUTTON_OK     = "OK";
    public static final String BUTTON_RETRY  = "リトライ";
    public static final String BUTTON_CLOSE  = "閉じる";

    /**
     * Dialog types carried in the launch intent. TYPE_LOADING and unknown values fall to the
     * default branch and show no dialog.
     */
    public static final int TYPE_LOADING         = 0;
    public static final int TYPE_MAINTENANCE     = 1;
    public static final int TYPE_CACHE_ERROR     = 2;
    public static final int TYPE_NETWORK_DISABLE = 3;
    public static final int TYPE_OVERLAY_DIALOG  = 4;

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = "[ORCA] " + getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugTools.d(TAG, "Show Dialog.");

        Tools.setWindowNoTitle(this);

        Intent intent = getIntent();
        // The extra's key is this class's simple name. When it is absent, the maintenance dialog
        // is shown.
        int dialogType = intent.getIntExtra(getClass().getSimpleName(), TYPE_MAINTENANCE);

        // Tells OrcaCore how to resume, before any dialog opens.
        OrcaCore.getInstance().setShouldResume(Constants.RESUME_ACTIVITY);

        switch (dialogType) {
            case TYPE_CACHE_ERROR:
                showRetryDialog(this, "データ取得失敗", "再度リトライしてください");
                break;
            case TYPE_NETWORK_DISABLE:
                showRetryDialog(this, "通信エラー", "通信環境の良いところで、再度リトライしてください");
                break;
            case TYPE_MAINTENANCE:
                showOkDialog(this, null, "現在メンテナンス中です。");
                break;
            case TYPE_OVERLAY_DIALOG:
                showRequestOverLay("攻略情報の表示を\n許可しますか？", "許可", "許可しない");
                break;
            default:
                break;
        }

    }

    /**
     * Only the OK button closes it, because setCancelable(false) blocks outside taps from
     * dismissing it.
     */
    private void showOkDialog(DialogActivity dialogActivity, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);

        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(BUTTON_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    private void showRetryDialog(DialogActivity dialogActivity, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);

        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);

        // Starts the request again and then finishes at once. The follow-up screens come from the
        // listener, not from this activity.
        alertDialogBuilder.setPositiveButton(BUTTON_RETRY, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    retryGetRp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        // Closing only finishes; no request is made and no state is changed.
        alertDialogBuilder.setNegativeButton(BUTTON_CLOSE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Replays the last request using the scene ids and user values stored in getFloatParams. All
     * three outcomes call retry(), so the next step depends only on the network and cache state at
     * that moment.
     */
    private void retryGetRp() throws Exception {
        OrcaCore.getInstance().getRecommendPage(OrcaCore.getInstance().getFloatParams().getSceneIds(),
                OrcaCore.getInstance().getFloatParams().getUserLevel(),
                OrcaCore.getInstance().getFloatParams().getUserExperience(),
                OrcaCore.getInstance().getFloatParams().getUserCharacter(),
                new OrcaCore.GetRpListener() {
                    @Override
                    public void onSuccess() {
                        retry();
                    }

                    @Override
                    public void onFailure() {
                        retry();
                    }

                    @Override
                    public void onCache() {
                        retry();
                    }
                }
        );
    }

    /**
     * Goes through the checks in order: no network gives the network dialog; multi-scene requests
     * go to ContentsActivity; otherwise a single scene needs a cache state equal to
     * RESULT_CHECK_READY_OK to be shown, and any other state gives the cache-error dialog.
     * Exceptions are only printed.
     */
    private void retry() {
        try {
            if (!Tools.isNetworkConnected(OrcaCore.getContext())) {
                DebugTools.d(TAG, "isNetworkConnected");
                OrcaCore.getInstance().alertRetryDialog(TYPE_NETWORK_DISABLE);

            } else {
                if (OrcaCore.getInstance().getMultiSceneFlg()) {
                    // 複数シーンの場合はContentsActivityで表示
                    Intent intent = new Intent(OrcaCore.getContext(), ContentsActivity.class);
                    // Required because the activity starts from OrcaCore's context, which is not
                    // necessarily an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    OrcaCore.getContext().startActivity(intent);
                } else {
                    String sceneId = OrcaCore.getInstance().getRequestSceneId();
                    int cachedFlg = OrcaCore.getInstance().checkCache(sceneId);
                    if (cachedFlg != Constants.RESULT_CHECK_READY_OK) {
                        // キャッシュが存在しない
                        OrcaCore.getInstance().alertRetryDialog(TYPE_CACHE_ERROR);
                    } else {
                        // Passes on the clearInfo and optionalData stored with the original
                        // request.
                        Orca.showRecommendPage(sceneId, OrcaCore.getInstance().getFloatParams().getClearInfo(), OrcaCore.getInstance().getFloatParams().getOptionalData());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back finishes the activity without any button action, so no retry request is made and no
     * preference is written.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Asks the user whether to allow the overlay shown as strategy info. The title comes from the
     * caller, and no message is set.
     */
    public void showRequestOverLay(String title, String permit, String notPermit) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setPositiveButton(permit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Context context = OrcaCore.getContext();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // Points the system overlay-permission screen at this app's package, which is read
                // from OrcaCore's context.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivity(intent);
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton(notPermit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saves the refusal as overlaydialog=false; the permit branch writes nothing.
                OrcaPreference.putBoolean("overlaydialog", false);
                finish();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }
}
