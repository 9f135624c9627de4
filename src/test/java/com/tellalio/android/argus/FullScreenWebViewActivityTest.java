/*
 * Tests FullScreenWebViewActivity as started through its static start method with a report URL and
 * a prompt map. It checks that the URL is loaded, that the refresh layout is enabled, and that an
 * alert titled from the first firstFreePrompt entry appears within ten seconds of looper time. A
 * second opening must show no alert. loadPage serves other tests: it fetches the loaded URL over a
 * real HTTP connection with the web view's extra headers and replays the result into the activity.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.utils.ObjectMapperProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageLoadsWithItsRefreshSettingAndOffersTheReportOnce() {
        HashMap<String, Object> prompt = new HashMap<>();
        List<Map<String, Object>> texts = new ArrayList<>();
        texts.add(new HashMap<>(Map.of("title", "Your report is ready")));
        prompt.put("firstFreePrompt", texts);

        FullScreenWebViewActivity page = open(prompt);
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://pages.example/report", shadowOf(webView).getLastLoadedUrl());
        assertTrue(((SwipeRefreshLayout) page.findViewById(R.id.web_view_refresh)).isEnabled());

        // idleFor advances the main looper's clock by ten seconds and runs the tasks posted within
        // that span, so a delayed prompt shows up without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Your report is ready", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ShadowAlertDialog.reset();
        open(prompt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The second activity instance shows no alert, so the record that the prompt was shown
        // outlives the first instance.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the web screen of the intent; the server answers the request its web view was given (headers included). */
    public static FullScreenWebViewActivity loadPage(Intent intent) throws Exception {
        FullScreenWebViewActivity page = Robolectric.buildActivity(FullScreenWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        web.getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        // Responses of 400 and above are read from the error stream, so error pages reach the page
        // the same way as normal bodies.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // onPageFinished runs before the callback is fetched, so the callback is the one from
            // the latest evaluateJavascript call, which that handler may issue.
            web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
            // writeValueAsString turns the body into a JSON string literal, so hi becomes "hi"
            // with quotes, the form in which evaluateJavascript reports string results.
            web.getLastEvaluatedJavascriptCallback().onReceiveValue(ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(text));
        }
        return page;
    }

    private FullScreenWebViewActivity open(HashMap<String, Object> prompt) {
        FullScreenWebViewActivity.start(Uri.parse("https://pages.example/report"), false, true, true, prompt);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FullScreenWebViewActivity.class, started).setup().get();
    }
}
