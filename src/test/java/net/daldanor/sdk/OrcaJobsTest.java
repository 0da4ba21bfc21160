package net.daldanor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.daldanor.deliver.DeliverServer;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.floating.FloatService;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Orca's jobs, each from the SDK's static API against the deliver-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrcaJobsTest {

    private DeliverServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new DeliverServer();
        server.addApp("client1", "app1");
        server.addScene("app1", "s1", "3", "1");
        server.addPage("app1", "p1", "9", "1", 60);
        System.setProperty("orca.host", server.url());
        Constants.IS_SET_CONFIGURE = false;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configureThenGetRecommendPageCachesScenes() {
        configure("app1");
        assertEquals(Constants.RESULT_CHECK_READY_NG, Orca.checkRecommendPage("s1"));
        Orca.getRecommendPage("s1", "10", "500", "knight");
        await(() -> Orca.checkRecommendPage("s1") == Constants.RESULT_CHECK_READY_OK);
        assertEquals(Constants.RESULT_CHECK_READY_NG, Orca.checkRecommendPage("s2"));
        assertEquals("knight", server.lastRequest("/v10/sceneInfo").get("chara"));
    }

    @Test
    public void showRecommendPageOpensScenePagesAndReviewSendsEval() {
        prefetch();
        Orca.showRecommendPage("s1", 0, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Orca.class.getName(), started.getComponent().getClassName());
        Orca page = Robolectric.buildActivity(Orca.class, started).setup().get();
        String base = server.url() + "contents/";
        assertEquals(List.of(base + "header/s1", base + "video/s1", base + "site/s1"), loadedUrls(page.getWindow().getDecorView()));
        await(() -> server.lastRequest("/v10/show") != null);

        page.onBackPressed();
        Intent review = shadowOf(page).getNextStartedActivityForResult().intent;
        WebDialog dialog = Robolectric.buildActivity(WebDialog.class, review).setup().get();
        WebView reviewPage = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(base + "review/s1", shadowOf(reviewPage).getLastLoadedUrl());
        shadowOf(reviewPage).getWebViewClient().shouldOverrideUrlLoading(reviewPage, "orca://review/send?eval=4");
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        shadowOf(page).receiveResult(review, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        await(() -> server.lastRequest("/v10/eval") != null);
        assertEquals("4", server.lastRequest("/v10/eval").get("eval"));
        assertEquals("s1", server.lastRequest("/v10/eval").get("scene"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void floatIconTapDeliversCallbackAndOpensScene() {
        configure("app1");
        List<String> callbacks = new CopyOnWriteArrayList<>();
        Orca.setOrcaCallback(callbacks::add);
        Intent serviceIntent = showFloatIcon();
        assertEquals("p1.png", OrcaCore.getInstance().getIconHash());

        FloatService service = Robolectric.buildService(FloatService.class, serviceIntent).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        windows.getViews().get(0).performClick();
        assertEquals(List.of("{\"type\":\"tap_float\",\"page_id\":\"p1\"}"), callbacks);
        assertEquals(Orca.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoTrackingReachesServerWithCurrentScene() {
        prefetch();
        Orca.showRecommendPage("s1", 0, "");
        Orca.sendVideoTracking(app, 2, 30);
        await(() -> server.lastRequest("/v10/vTrack") != null);
        Map<String, String> tracking = server.lastRequest("/v10/vTrack");
        assertEquals(List.of("s1", "rp-s1", "2", "30"),
                List.of(tracking.get("scene"), tracking.get("rp"), tracking.get("ttype"), tracking.get("ttime")));
    }

    @Test
    public void pauseStopsFloatServiceAndResumeSendsInitAgain() {
        configure("app1");
        ComponentName floatService = showFloatIcon().getComponent();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = floatService;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));

        Orca.pause();
        assertEquals(floatService, shadowOf(app).getNextStoppedService().getComponent());
        Orca.resume();
        await(() -> "2".equals(server.lastRequest("/v10/init").get("type")));
        assertEquals(floatService, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void serverNgLeavesSdkUnconfiguredAndMissingSceneShowsMaintenance() throws Exception {
        Orca.configure(app, "client1", "unknown-app");
        await(() -> server.lastRequest("/v10/init") != null);
        Thread.sleep(300);
        assertEquals(Constants.RESULT_CHECK_FAIL, Orca.checkRecommendPage("s1"));

        prefetch();
        Orca.showRecommendPage("missing", 0, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(DialogActivity.class, started).setup();
        assertEquals(Constants.MESSAGE_MAINTENANCE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(server.lastRequest("/v10/show"));
    }

    private void configure(String appId) {
        Orca.configure(app, "client1", appId);
        await(() -> Constants.IS_SET_CONFIGURE);
    }

    private void prefetch() {
        configure("app1");
        Orca.getRecommendPage("s1", "10", "500", "knight");
        await(() -> Orca.checkRecommendPage("s1") == Constants.RESULT_CHECK_READY_OK);
    }

    /** Shows the floating icon with the overlay permission granted and returns FloatService's start. */
    private Intent showFloatIcon() {
        ShadowSettings.setCanDrawOverlays(true);
        Orca.showFloatIcon("p1", "s1", "10", "500", "knight", "");
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertNotNull(OrcaCore.getInstance().getIconDrawable());
        return started;
    }

    private static List<String> loadedUrls(View view) {
        if (view instanceof WebView) {
            return Collections.singletonList(shadowOf((WebView) view).getLastLoadedUrl());
        }
        List<String> urls = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                urls.addAll(loadedUrls(((ViewGroup) view).getChildAt(i)));
            }
        }
        return urls;
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
