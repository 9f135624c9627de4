/*
 * start points the app's server setting at a local StubServer, installs FakeCamera and a bound
 * CheckInsSyncService, and then walks the screens from the launcher intent. Each round builds the
 * activity for the current intent, waits for it to start another one, prints and saves the screen,
 * and continues with that intent until none comes or MAX_SCREENS is reached. All controllers are
 * then paused, stopped and destroyed in start order, and the looper runs the posted work. The
 * server stops even when a step throws.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.heartrate2020.FakeCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): Robolectric, the host, creates the application, starts the
 * manifest's launcher activity with the server stand-in on 127.0.0.1, and follows each activity
 * that a screen starts. For each screen it prints the class and the visible texts and saves a PNG
 * under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Caps the walk at six screens, so screens that keep starting each other cannot loop without
     * end.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This is set before the first activity is built, so requests that use this setting
            // reach the stub server.
            SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
            // The device's back camera, which the measure screen opens.
            FakeCamera.INSTANCE.install(app);
            // Binding the check-in store, as Android does.
            CheckInsSyncService store = Robolectric.buildService(CheckInsSyncService.class).create().get();
            // Registering the binder means a bindService call for CheckInsSyncService connects to
            // this created instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class), store.onBind(null));
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity in the manifest", next);
            List<ActivityController<? extends Activity>> started = new ArrayList<>();
            File dir = new File("target/start");
            dir.mkdirs();
            for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                started.add(controller);
                Activity activity = controller.get();
                // Waiting comes before show, so the printed texts and the picture reflect the
                // screen after its background work and looper tasks had time to run.
                next = waitForStartedActivity(app, activity);
                show(screen, activity, dir);
            }
            for (ActivityController<? extends Activity> controller : started) controller.pause().stop().destroy();
            // Runs the work posted during teardown before the server is stopped.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper while background work finishes, until the screen starts another one. */
    private static Intent waitForStartedActivity(Application app, Activity activity) throws InterruptedException {
        // Polls up to 150 times with 20 ms sleeps, about three seconds of real time plus idle
        // time. An intent without a component, such as an implicit one, is taken off the queue and
        // skipped.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Screens that start activities through the application context are caught here.
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) return intent;
            Thread.sleep(20);
        }
        return null;
    }

    private static void show(int screen, Activity activity, File dir) throws Exception {
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("  " + text);
        // A decor view that was never laid out has zero size, and then only the texts are printed,
        // with no PNG.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Screen 3 of a class named MainActivity becomes 03-MainActivity.png, so the files
            // sort in visit order up to 99.
            File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so a
        // visible child of a hidden parent is not listed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons and edit fields are TextViews too; their text is trimmed, and blank text is
            // dropped.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
