package jp.synotia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The widget page, its images served by a local HTTP server; results reach the app through Noah. */
@RunWith(RobolectricTestRunner.class)
public class NoahWidgetActivityTest {

    private HttpServer server;
    private String base;
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().matches("/(bg|close)\\.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) png.writeTo(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Noah.setWidgetListener((result, link) -> results.add(result + "|" + link));
    }

    @After
    public void stopServer() {
        Noah.setWidgetListener(null);
        server.stop(0);
    }

    private NoahWidgetActivity open(String backImage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoahWidgetActivity.class)
                .putExtra(NoahWidgetActivity.KEY_UID, "user1")
                .putExtra(NoahWidgetActivity.KEY_WIDGET_URL, base + "/widget.html")
                .putExtra(NoahWidgetActivity.KEY_BACK_IMAGE_URL, base + backImage)
                .putExtra(NoahWidgetActivity.KEY_CLOSE_IMAGE_URL, base + "/close.png")
                .putExtra(NoahWidgetActivity.KEY_BACKGROUND_COLOR, "#CC000000")
                .putExtra(NoahWidgetActivity.KEY_ORIENTATION, 0);
        return Robolectric.buildActivity(NoahWidgetActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static WebView webView(NoahWidgetActivity activity) throws InterruptedException {
        ViewGroup layout = activity.findViewById(com.brareno.ui.R.id.jp_synotia_sdk_widget_webview_layout);
        waitFor(() -> layout.getChildCount() > 0);
        return (WebView) layout.getChildAt(0);
    }

    @Test
    public void showsTheWidgetPageAndTheCloseButtonAnswers900() throws Exception {
        NoahWidgetActivity activity = open("/bg.png");
        WebView webView = webView(activity);
        assertEquals(base + "/widget.html", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(com.brareno.ui.R.id.jp_synotia_sdk_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("900|"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anActionLinkClosesTheWidgetWithTheLinkWhileWebLinksStayInside() throws Exception {
        NoahWidgetActivity activity = open("/bg.png");
        WebView webView = webView(activity);

        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/next.html"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "noah://offer?id=7"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("900|noah://offer?id=7"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageThatCannotBeFetchedShowsTheErrorDialogWhoseOkAnswers901() throws Exception {
        NoahWidgetActivity activity = open("/missing.png");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.brareno.ui.R.string.jp_synotia_sdk_widget_err_message),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("901|"), results);
        assertTrue(activity.isFinishing());
    }
}
