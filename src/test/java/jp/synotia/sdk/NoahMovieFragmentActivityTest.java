package jp.synotia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The movie screen plays video_url in NoahVideoFragment; closing it answers 1001. */
@RunWith(RobolectricTestRunner.class)
public class NoahMovieFragmentActivityTest {

    @Test
    public void playsTheMovieAndClosingAnswers1001() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoahMovieFragmentActivity.class)
                .putExtra("video_id", "v7").putExtra("title", "Cook").putExtra("video_url", "http://localhost/v7.mp4")
                .putExtra("notice", "Watch to the end").putExtra("orientation", 1).putExtra("uid", "user1")
                .putExtra("game_orientation", 0);
        NoahMovieFragmentActivity activity = Robolectric.buildActivity(NoahMovieFragmentActivity.class, intent).setup().get();

        assertTrue(activity.getFragmentManager().findFragmentByTag("NoahVideoFragment") instanceof NoahVideoFragment);
        ViewGroup videoLayout = activity.findViewById(com.brareno.ui.R.id.jp_synotia_sdk_video_view_layout);
        ShadowVideoView video = shadowOf((VideoView) videoLayout.getChildAt(0));
        assertEquals("http://localhost/v7.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.onBackPressed();

        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals("v7", shadowOf(activity).getResultIntent().getStringExtra("video_id"));
        assertTrue(activity.isFinishing());
    }
}
