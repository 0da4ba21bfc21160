/*
 * Hosts the video fragment and hands the starting intent's extras to it as fragment arguments. The
 * fragment reports back through the NoahMovieFragmentListener methods, and a close request removes
 * it and finishes the activity. Layout and view IDs are resolved by resource name at run time.
 */
package jp.synotia.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class NoahMovieFragmentActivity extends Activity implements NoahMovieFragmentListener
{
	public enum FragmentTag
	{
		VIDEO("NoahVideoFragment"),
		VIDEO_RESULT("NoahVideoResultFragment");

		private final String text;

		FragmentTag(String text) {
			this.text = text;
		}

		public String getString() {
			return this.text;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getIdentifier finds the layout by name, so the host app must contain a layout with
		// exactly this name; it returns 0 when none exists.
		int layoutId = this.getResources().getIdentifier("jp_synotia_sdk_fragment_movie_frame", "layout", this.getPackageName());
		this.setContentView(layoutId);

		// Enable hardware acceleration for video playback
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
		                          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		NoahVideoFragment noahVideoFragment = new NoahVideoFragment();
		Fragment fragment = noahVideoFragment.fragment();
		Bundle bundle = new Bundle();

		Intent intent = this.getIntent();
		// A missing string extra is stored as null, and a missing orientation extra is stored as
		// 0.
		bundle.putString("video_id", intent.getStringExtra("video_id"));
		bundle.putString("title", intent.getStringExtra("title"));
		bundle.putString("video_url", intent.getStringExtra("video_url"));
		bundle.putString("notice", intent.getStringExtra("notice"));
		bundle.putInt("orientation", intent.getIntExtra("orientation", 0));
		bundle.putString("uid", intent.getStringExtra("uid"));
		bundle.putInt("game_orientation", intent.getIntExtra("game_orientation", 0));

		fragment.setArguments(bundle);

		// Display
		FragmentManager manager = this.getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.addToBackStack(null);
		layoutId = this.getResources().getIdentifier("jp_synotia_sdk_movie_frame", "id", this.getPackageName());
		// The VIDEO tag lets onBackPressed find this fragment again.
		ft.replace(layoutId, fragment, FragmentTag.VIDEO.getString());
		ft.commit();
	}

	@Override
	public void requestCloseFragment(Fragment from, Intent intent)
	{
		if (from instanceof NoahVideoFragment)
		{
			if (intent != null)
			{
				// Result code 1001 is set only when the video fragment closes with a non-null
				// intent; otherwise the result is left as it was.
				this.setResult(1001, intent);
			}
		}

		FragmentManager manager = this.getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.remove(from);
		ft.commit();

		this.finish();
	}


	@Override
	public void requestChangeScene(Fragment from, Bundle bundle)
	{
		FragmentManager manager = this.getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.addToBackStack(null);

		// Only a NoahVideoFragment source triggers a replace; for any other source an empty
		// transaction is committed.
		if (from instanceof NoahVideoFragment)
		{
			int layoutId = this.getResources().getIdentifier("jp_synotia_sdk_movie_frame", "id", this.getPackageName());
			ft.replace(layoutId, from, FragmentTag.VIDEO.getString());
		}

		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		FragmentManager manager = this.getFragmentManager();
		Fragment fragment_byTag = manager.findFragmentByTag(FragmentTag.VIDEO.getString());

		// super is not called, so a back press neither pops the back stack nor finishes the
		// activity here; it only asks the video fragment to close.
		if (fragment_byTag != null && fragment_byTag instanceof NoahVideoFragment)
		{
			((NoahVideoFragment) fragment_byTag).close();
		}
	}
}
