/*
 * Opens WebOverlayActivity with the about page's HTML and checks three things. The web view must
 * load that HTML as data and expose a JavaScript interface named dataProvider. The close button
 * must finish the activity. AppParams is initialised with the application before the activity is
 * built.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayActivityTest {
    @Test
    public void aboutPageShowsWithItsDataProviderAndCloses() {
        AppParams.initInstance(RuntimeEnvironment.getApplication());
        String html = RuntimeEnvironment.getApplication().getString(R.string.html_about);
        WebOverlayActivity overlay = Robolectric.buildActivity(WebOverlayActivity.class,
                WebOverlayActivity.createLunchIntent(RuntimeEnvironment.getApplication(), html, 0)).setup().get();

        WebView web = overlay.findViewById(R.id.webView);
        assertEquals(html, shadowOf(web).getLastLoadData().data);
        assertTrue(shadowOf(web).getJavascriptInterface("dataProvider") != null);

        overlay.findViewById(R.id.closeButton).performClick();
        assertTrue(overlay.isFinishing());
    }
}
