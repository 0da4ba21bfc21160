package jp.synotia.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 動画を再生する Fragment。再生が終わるか閉じられると、ホストへ結果の Intent を返す。
 */
public class NoahVideoFragment extends NoahMovieFragmentBase
{
	private VideoView mVideoView = null;

	public NoahVideoFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = this.getArguments();
		View view = inflater.inflate(this.getIdentifier("jp_synotia_sdk_fragment_video", "layout"), container, false);
		((TextView) view.findViewById(this.getIdentifier("jp_synotia_sdk_text_header", "id"))).setText(args.getString("title"));
		((TextView) view.findViewById(this.getIdentifier("jp_synotia_sdk_text_under", "id"))).setText(args.getString("notice"));

		mVideoView = new VideoView(this.getActivity());
		ViewGroup videoLayout = (ViewGroup) view.findViewById(this.getIdentifier("jp_synotia_sdk_video_view_layout", "id"));
		videoLayout.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
		                                                             FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				close();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError();
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(args.getString("video_url")));
		mVideoView.start();
		return view;
	}

	/**
	 * 再生できない動画のエラー表示。OK で閉じる。
	 */
	private void showError()
	{
		new AlertDialog.Builder(this.getActivity())
			.setTitle(this.getIdentifier("jp_synotia_sdk_video_err_title", "string"))
			.setMessage(this.getIdentifier("jp_synotia_sdk_video_err_message", "string"))
			.setCancelable(false)
			.setPositiveButton(this.getIdentifier("jp_synotia_sdk_video_err_ok_button", "string"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					close();
				}
			})
			.show();
	}

	/**
	 * 再生を止めて、ホストに閉じてもらう。
	 */
	public void close()
	{
		mVideoView.stopPlayback();
		Intent intent = new Intent();
		intent.putExtra("video_id", this.getArguments().getString("video_id"));
		intent.putExtra("uid", this.getArguments().getString("uid"));
		this.getListener().requestCloseFragment(this, intent);
	}

	private int getIdentifier(String name, String type)
	{
		return this.getResources().getIdentifier(name, type, this.getActivity().getPackageName());
	}
}
