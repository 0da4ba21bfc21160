package jp.synotia.sdk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * 動画の Fragment からホストの Activity への依頼。
 */
interface NoahMovieFragmentListener
{
	void requestCloseFragment(Fragment from, Intent intent);

	void requestChangeScene(Fragment from, Bundle bundle);
}
