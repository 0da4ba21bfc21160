/*
 * Base for the SDK's fragments. It captures the host context as a NoahMovieFragmentListener on
 * attach and clears it on detach, so getListener returns non-null only while the fragment is
 * attached.
 */
package jp.synotia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

abstract class NoahMovieFragmentBase extends Fragment
{
	private NoahMovieFragmentListener mListener = null;

	public NoahMovieFragmentBase()
	{
		super();
	}

	public Fragment fragment()
	{
		return this;
	}

	/**
	 * This method was deprecated in API level 23.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From API 23 the Context overload handles this, so the version check keeps
		// onAttachContext to one path on each platform version.
		if (Build.VERSION.SDK_INT <= 22)
		{
			onAttachContext(activity);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachContext(context);
	}

	void onAttachContext(Context context)
	{
		// Attaching to a host that does not implement the listener fails at once.
		if (!(context instanceof NoahMovieFragmentListener))
		{
			throw new ClassCastException("Context is not NoahMovieFragmentListener");
		}

		mListener = (NoahMovieFragmentListener) context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public NoahMovieFragmentListener getListener()
	{
		return mListener;
	}
}
