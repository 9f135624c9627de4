/*
 * Main activity that runs a camera-based heart-rate measurement and the tabbed screens around it.
 * onCreate sets up shared singletons, the main view group and a HeartBeat engine, which reports
 * back through the BeatListener callbacks. onBeat turns each rate and quality pair into display
 * updates, and once quality reaches 15 it keeps the rate as the last valid reading. Leaving the
 * measure screen ends the measurement, which stores that reading in the database and can also send
 * it to Google Fit. Flags such as settingsRequested and onResumeCalled decide whether the camera
 * restarts when the activity comes back, and a registration callback relays login and logout
 * triggers to every registered web view as JavaScript.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tellalio.android.common.Dumper;
import com.tellalio.android.common.googlefit.GoogleFitBridge;
import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.util.MeasurementEncoder;
import com.tellalio.android.common.util.RegistrationCallback;
import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClient;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.accelerometer.Uploader;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.instantheartrate.dsp.Sample;
import com.tellalio.instantheartrate.social.TellalioRate;
import com.tellalio.instantheartrate.social.Registration;
import com.tellalio.instantheartrate.social.ResultWebView;
import com.tellalio.instantheartrate.storage.TestResult;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;
import com.tellalio.instantheartrate.storage.TestResultSync;
import com.tellalio.instantheartrate.util.DataStorage;
import com.tellalio.instantheartrate.util.Log;
import com.tellalio.instantheartrate.util.OfflineDownloader;
import com.tellalio.instantheartrate.util.TestPreferences;
import com.tellalio.instantheartrate.view.MainViewGroupNew;
import com.tellalio.instantheartrate.view.MonitorViewNew;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class InstantHeartRate extends Activity implements BeatListener, MainViewGroupNew.MainViewGroupInterface {
    private static final int AR_START_CAMERA = 1;

    /**
     * Creates, binds and starts all views
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateCalled = true;

        // intializa basics
        Utils.initInstance(this);
        AppParams.initInstance(this);
        OnlineSettings.loadSettings(this);
        OfflineDownloader.bareCall(this);
        Device.initMetrics(this);
        TestResultDatabaseHelper.initInstance(this);

        mainViewGroup = new MainViewGroupNew(this);
        mainViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainViewGroup.setPadding(0, 0, 0, 0);

        setContentView(mainViewGroup);
        mainViewGroup.setInterface(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // cache warm-up for the result page; the thread is never started
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("InstantHeartRate", "Loading cache");
                        WebView wv = new WebView(InstantHeartRate.this);
                        wv.loadUrl(ResultWebView.cache_url);
                        wv.setWebViewClient(new TellalioWebViewClient(InstantHeartRate.this));
                    }
                });
            }
        });


        // main monitor screen is separate
        monitorView = mainViewGroup.monitor;
        // The engine draws into the group's preview surface and reports to this activity through
        // the BeatListener methods below.
        hb = new HeartBeat(mainViewGroup.previewSurface, this);
        hb.setBPMListener(this);

        // initialize tab operations
        mainViewGroup.setTabsCallback(new MainViewGroupNew.TabsCallback() {
            @Override
            public void onTabPressed(int button) {
                switch (button) {
                    case 1:
                        FlurryAgent.logEvent("tab.help");
                        showTabScreen(1);
                        break;
                    case 2:
                        FlurryAgent.logEvent("tab.zones");
                        showTabScreen(2);
                        break;
                    case 3:
                        FlurryAgent.logEvent("tab.timeline");
                        showTabScreen(3);
                        break;
                    case 4:
                        FlurryAgent.logEvent("tab.settings");
                        // Marking settings as requested keeps resume() from restarting the camera
                        // when the user comes back from this tab.
                        settingsRequested = true;
                        showTabScreen(4);
                        break;
                }

            }

            @Override
            public void onCentralPressed() {
                FlurryAgent.logEvent("tab.measure");
                showTabScreen(0);
            }
        });


        // register callback so it can be set to each browser as created

        registrationCallback = new RegistrationCallback() {
            // keep a list of all the registered views
            private ArrayList<TellalioWebView> registeredViews = new ArrayList<TellalioWebView>();

            @Override
            public void register(TellalioWebView tellalioWebView) {
                registeredViews.add(tellalioWebView);
            }

            @Override
            public void showLogin() {
                showLoginDialog();
            }

            @Override
            public void informLogout() {
                Log.d("LOGOUT", "Informing views!");
                for (int i = 0; i < registeredViews.size(); i++) {
                    Log.d("LOGOUT", "View informed!");
                    TellalioWebView tellalioWebView = registeredViews.get(i);
                    tellalioWebView.loadUrl("javascript:tellalio.auth.logout");
                }
            }

            @Override
            public void informTrigger(String key, String value) {
                BasicNameValuePair named = new BasicNameValuePair(key, value);


                // A login trigger first sets the stored login flag and then passes the key and
                // value pair to every view.
                if (key.equals("tellalio.auth.login")) {
                    AppParams.initInstance(getApplicationContext());
                    AppParams.setLogin(true);
                }

                for (int i = 0; i < registeredViews.size(); i++) {
                    TellalioWebView tellalioWebView = registeredViews.get(i);
                    tellalioWebView.trigger(named);
                }
            }

            // Trigger names may arrive with a "?name=" prefix, so "?name=X" becomes "X". The bare
            // name is then run as JavaScript in every view. A request-login name opens the
            // registration activity, and a logout name logs out every view and clears the login
            // flag.
            @Override
            public void onTrigger(String name) {
                String extracted = name.replace("?name=", "");
                informTrigger(extracted);

                if (extracted.equals("tellalio.auth.requestLogin")) {
                    showLogin();
                } else

                if (extracted.equals("tellalio.auth.logout") || name.equals("tellalio.auth.logout")) {
                    informLogout();
                    AppParams.initInstance(getApplicationContext());
                    AppParams.setLogin(false);
                }
            }

            @Override
            public void informTrigger(String value) {
                for (int i = 0; i < registeredViews.size(); i++) {
                    TellalioWebView tellalioWebView = registeredViews.get(i);
                    // For example "tellalio.auth.logout" is loaded as
                    // "javascript:tellalio.auth.logout".
                    tellalioWebView.loadUrl(String.format("javascript:%s", value));
                }
            }
        };

        // create a callback to set to the views
        webClientCallback = new TellalioWebViewClientCallback() {
            @Override
            public void onReturn(String JSFunction) {

            }

            @Override
            public void onProgress(int newProgress) {

            }

            @Override
            public void onPageStarted(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageEnd() {

            }

            @Override
            public void onError(int errorCode, String errorMessage, String errorEndpoint) {

            }

            @Override
            public void onTellalioCommand(WebView view, String[] params) {

                // A page command whose first parameter is "requestHistory" starts a history sync
                // bound to that web view; all other commands are ignored.
                if (params.length > 0 && params[0].equals("requestHistory")) {
                    new TestResultSync(getApplicationContext(), (TellalioWebView) view);
                }
            }

            @Override
            public void onShareRequested() {
                // prevent start camera on resume
                settingsRequested = true;


                Log.d(">>> >>> >>> SHARE REQUESTED");
            }
        };

        // The callbacks are handed to the view group on a later pass of the UI message queue, not
        // during onCreate itself.
        mainViewGroup.post(new Runnable() {
            @Override
            public void run() {
                mainViewGroup.setRegistrationCallback(registrationCallback);
                mainViewGroup.setWebClientCallback(webClientCallback);
            }
        });

        // show intro
        if (IntroManager.shouldShow(this)) {
            mainViewGroup.introManager.setIntroCallback(new IntroManager.IntroCallback() {
                @Override
                public void closeWindow() {
                    startMeasurement();
                }
            });
        } else {
            startMeasurement();
        }
    }

    String measureInstructions[] = null;
    IntroManager introManager;
    RegistrationCallback registrationCallback;
    TellalioWebViewClientCallback webClientCallback;
    MainViewGroupNew mainViewGroup;
    MonitorViewNew monitorView;
    HeartBeat hb;
    private Handler handler = new Handler();
    boolean dontAutostartOnResume = false;   // set when another screen is launched from here
    private boolean onCreateCalled = false;
    private boolean settingsRequested = false; // prevent starting camera on resume
    /**
     * Set by onResume and consumed by onWindowFocusChanged, so resume() runs once per resume and
     * only after focus arrives.
     */
    private boolean onResumeCalled = false;

    public void showLoginDialog() {
        // prevent from startin on resume
        settingsRequested = true;
        // Request code 5000 is matched in onActivityResult, which picks up the access token
        // returned by the registration screen.
        startActivityForResult(new Intent(InstantHeartRate.this, Registration.class), 5000);
    }

    /**
     * Switches between the different screens allowed
     *
     * @param screen view to show
     */
    private void showTabScreen(int screen) {

        // show the requested screen if not already loaded
        if (mainViewGroup.getLoadedView() != screen) {
            mainViewGroup.showScreen(screen);
        }

        // if the hb was on - stop it
        if (hb.isRunning() && screen != 0) {
            endMeasurement();
        }

        // if the hd was not started, start it
        if (!hb.isRunning() && screen == 0) {
            startMeasurement();
        }
    }

    /**
     * Shows the monitoring screen and the preview
     * and starts the camera capture
     */
    private void startMeasurement() {
        FlurryAgent.logEvent("measure.started");
        Statistics.markMeasureStart();

        // showTabScreen(0) itself calls startMeasurement when the engine is stopped. The isRunning
        // check inside the posted runnable keeps the engine from being started twice.
        if (mainViewGroup.getLoadedView() != 0) {
            showTabScreen(0);
        }

        // Clearing the graph, setting progress to 5, showing "00" and resetting the encoder make
        // each measurement start from a blank display.
        mainViewGroup.monitor.graph.clear();

        // camera take full
        mainViewGroup.previewSurface.setVisibility(View.VISIBLE);
        mainViewGroup.monitor.monitorBg.setProgress(5);
        mainViewGroup.monitor.lcd.lcd.setText("00");
        MeasurementEncoder.reset();

        // The start is posted to the preview surface so it runs after the surface has been made
        // visible. The screen is kept on while the engine captures.
        mainViewGroup.previewSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!hb.isRunning()) {
                    hb.enableNewAlgorithm(AppParams.newAlgorithmEnabled);
                    hb.start();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Stops the camera and hides the preview
     * Called from the tab-screen choose
     */
    private void endMeasurement() {
        hb.stop();
        mainViewGroup.previewSurface.setVisibility(View.INVISIBLE);

        // lastValidBpm stays -1 until onBeat sees quality of at least 15 with a positive rate.
        // Only then is the reading shown with its RR and bpm profiles, sent to Google Fit and
        // inserted as a TestResult.
        if (lastValidBpm != -1) {
            FlurryAgent.logEvent("measurement.completed");

            // getting the data from the hb
            Sample rrProfile[] = hb.getHrProcessor().getRR(); //rr
            Sample bpmProfile[] = hb.getHrProcessor().getBpm(); //bpm
            // setting the full profiel of data to the view
            mainViewGroup.setBpm(lastValidBpm, hb.getFramerate(), hb.isOptimizerEnabled(), rrProfile, bpmProfile);
            updateToGoogleFit(lastValidBpm);
            TestResult result = new TestResult();
            result.result = lastValidBpm;
            TestResultDatabaseHelper.insert(result, TestResultDatabaseHelper.getDatabase());
            // making sure we wont get it again
            lastValidBpm = -1;
        } else {
            FlurryAgent.logEvent("measurement.aborted");
        }

        // Clears the keep-screen-on flag that the posted start in startMeasurement added, on both
        // the completed and the aborted path.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Updates to google fit
     */
    private void updateToGoogleFit(int bpm) {
        // Writes only when Google Fit is enabled in AppParams, stamped with the current time.
        if (AppParams.googleFitEnabled) {
            GoogleFitBridge.instance().writeValue(new Date(), bpm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to the Google Fit bridge first, whatever its request code; the switch
        // below only handles RESULT_OK.
        GoogleFitBridge.instance().onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // If a token is present, the login flag is set and the token is forwarded to the
                // views as a login trigger; if it is missing, the failure is only logged.
                case 5000: // registration
                    if (data.getExtras() == null
                            || data.getExtras().getString("access_token") == null) {
                        // informing registration failure
                        Log.d("REQUEST_REGISTRATION", "tellalio.auth.login" + " -> no token");
                    } else if (data.getExtras() != null
                            && data.getExtras().getString("access_token") != null) {
                        AppParams.initInstance(getApplicationContext());
                        AppParams.setLogin(true);
                        mainViewGroup.trigger("tellalio.auth.login", data.getExtras().getString("access_token"));
                    }
                    break;
                // In the 6000 result, 6001 opens the login screen and 6002 logs out; any other
                // value, including the -1 default, does nothing.
                case 6000:
                    if (data.getExtras().getInt("result", -1) == 6001) {
                        showLoginDialog();
                    } else if (data.getExtras().getInt("result", -1) == 6002) {
                        logout();
                    }
                    break;
            }
    }

    public void logout() {
        // Logout takes the same path as a logout trigger from a page, so every registered view is
        // told and the login flag is cleared.
        registrationCallback.onTrigger("tellalio.auth.logout");
    }

    public void showBuyScreen() {
        // Falls back to the bundled purchase HTML when no ad text is available.
        String html = AdTextProvider.getNewAdText();

        if (html == null) {
            html = getString(R.string.html_buy);
        }

        Intent startIntent = WebOverlayActivity.createLunchIntent(this, html, 100.0f);
        startActivity(startIntent);
        dontAutostartOnResume = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // On the timeline screen (3) the back key skips the default handling. The timeline gets
        // the first chance to use it, and if it does not, the measure screen is started.
        if (keyCode == KeyEvent.KEYCODE_BACK && mainViewGroup.getLoadedView() == 3) {
            if (!mainViewGroup.onTimelineBackButton())
                startMeasurement();
        } else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    /**
     * Each item's menu order equals its id, so About (FIRST + 1) is listed first and the test item
     * (FIRST + 99) last.
     */
    private static final int MENU_TEST = Menu.FIRST + 99;
    private static final int MENU_RATE = Menu.FIRST + 4;
    private static final int MENU_SHARE = Menu.FIRST + 5;

    private static final int MENU_PREFERENCES = Menu.FIRST + 6;
    private static final int MENU_ABOUT = Menu.FIRST + 1;
    private static final int MENU_FEEDBACK = Menu.FIRST + 7;

    /**
     * Ids passed to showDialog and built in onCreateDialog; DIALOG_ALERT works out to 7.
     */
    private static final int DIALOG_RATE = 6;
    private static final int DIALOG_ALERT = DIALOG_RATE + 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ABOUT, MENU_ABOUT, R.string.menu_about);
        menu.add(Menu.NONE, MENU_RATE, MENU_RATE, R.string.comment_buttonMarket);
        menu.add(Menu.NONE, MENU_FEEDBACK, MENU_FEEDBACK, R.string.settings_feedback);
        menu.add(Menu.NONE, MENU_TEST, MENU_TEST, R.string.menu_test);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case MENU_TEST:
                Intent prefsIntent = new Intent(this, TestPreferences.class);
                startActivity(prefsIntent);
                dontAutostartOnResume = true;
                break;
            case MENU_ABOUT:
                Intent startIntent = WebOverlayActivity.createLunchIntent(this, getString(R.string.html_about), 0);
                startActivity(startIntent);
                dontAutostartOnResume = true;
                break;
            case MENU_RATE:
                lunchAppStore();
                dontAutostartOnResume = true;
                break;
            // The feedback mail is prefilled with the device model, the device id, the OS release
            // and SDK level as "release-sdk", the app version and the package.
            case MENU_FEEDBACK: {
                Intent feedbackEmailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO);
                feedbackEmailIntent.setData(Uri
                        .parse(getString(R.string.feedback_emailMailto)));
                feedbackEmailIntent
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_emailSubject));
                String deviceType = Build.MODEL;
                StringBuilder deviceVersionCode = new StringBuilder(Build.VERSION.RELEASE)
                        .append("-").append(Build.VERSION.SDK_INT);
                String firmware = deviceVersionCode.toString();
                String appVersionCode = AppParams.version;
                String appPackage = AppParams.appPackage;
                feedbackEmailIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "\n\nDevice type:" + deviceType + "\nDevice id:"
                                + AppParams.deviceId + "\nDevice firmware:"
                                + firmware + "\nApp version:" + appVersionCode
                                + "\nApp:" + appPackage);
                startActivity(Intent.createChooser(feedbackEmailIntent,
                        getString(R.string.feedback_emailChooserTitle)));
                dontAutostartOnResume = true;
                break;
            }
            // Unknown ids return false so the framework can handle them.
            default:
                processed = false;
        }
        return processed;
    }

    private void lunchAppStore() {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(AppParams.storeLink);
        startActivity(storeIntent);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        // Once the window is attached, soft input switches to ADJUST_RESIZE, replacing the
        // ADJUST_PAN mode set in onCreate.
        window.setFormat(PixelFormat.RGBA_8888);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Capture stops whenever the activity is paused; it restarts only through resume(), after
        // onResume and window focus.
        if (hb.isRunning())
            hb.stop();

        mainViewGroup.onPause();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for both onResume and window focus keeps the camera from restarting while
        // another window still covers the activity.
        if (hasFocus && onResumeCalled) {
            resume();
            onResumeCalled = false;
        }
    }

    private void resume() {
        // it has to resume even in the tab screen once the monitoring screen is shown

        // if onCreate will show intro - will start it
        if (IntroManager.shouldShow(this)) {
            Log.d("!! >> Showing intro, no need to start measuring");
        } else {
            // dont start if we go back from settings screen or any other
            if (mainViewGroup.viewAnimator.getDisplayedChild() == 0
                    && !settingsRequested && !hb.isRunning())
                hb.start();
        }

        // Cleared on every resume, so one settings, share or login visit blocks just one restart.
        settingsRequested = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        onResumeCalled = true;

        mainViewGroup.onResume();
    }

    /**
     * Stays true until the first reading with quality 5 or more; while true, readings of quality 3
     * or 4 are still shown, but dimmed.
     */
    private boolean neverGotQualityReading = true;
    private int lastValidBpm = -1;

    @Override
    public void onBeat(int bpm, int quality) {
        monitorView.onBeat();

        // With quality 5 or more and a nonzero rate the LCD shows it bright. With quality 3 or 4,
        // before any good reading, it shows it dimmed. Otherwise the old text stays and is only
        // dimmed.
        if (quality >= 5 && bpm != 0) {
            monitorView.lcd.lcd.setText("" + bpm);
            monitorView.lcd.setDim(false);
            neverGotQualityReading = false;
        } else if (bpm != 0 && quality >= 3 && neverGotQualityReading) {
            monitorView.lcd.lcd.setText("" + bpm);
            monitorView.lcd.setDim(true);
        } else {
            // keep the old reading just mark as old
            monitorView.lcd.setDim(true);
        }

        // none described period just show normal
        if (quality < 15) {
            // Quality climbs toward 15, and remain is the count shown in the status text; quality
            // 9 shows 6.
            int remain = 15 - quality;

            if (quality >= 5) {
                monitorView.statusLabel.setText(String.format(getString(R.string.status_measuring), remain));
                // Data storage starts once quality first reaches 5; further calls only start it if
                // it is not running.
                DataStorage.get(getApplicationContext()).startIfNotRunning();
                // Progress is 10 + (quality - 5) * 10, so quality 6 gives 20, 7 gives 30 and 8
                // gives 40. Only multiples of 20 (even qualities 6 to 14, up to 100) are applied.
                int currProgress = 10 + (quality - 5) * 10;

                //don't blink
                if (currProgress % 20 == 0)
                    monitorView.monitorBg.setProgress(currProgress);
            }

        } else {

            // in measuring result show
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Intent reply = new Intent();

                reply.putExtra("HEARTRATE", bpm);
                setResult(Activity.RESULT_OK, reply);

                finish();
            }

            monitorView.statusLabel.setText(getString(R.string.heartrate_averaging));
            setProgress(100);


            Statistics.markSuccesfullUsage();

            // A rate is kept as valid only when quality is at least 15 and the rate is positive;
            // endMeasurement later saves it.
            if (bpm > 0)
                lastValidBpm = bpm; // mark this bpm as valid
        }


        // With auto-stop on, the measurement completes as soon as quality reaches 15. With it off,
        // it completes on the first beat whose quality falls below 5 after a valid rate exists.
        if (quality >= 15 && AppParams.autoMeasureStop) {
            onMeasurmentComplete();
            monitorView.statusLabel.setText(getString(R.string.heartrate));
        }
        if (!AppParams.autoMeasureStop) {
            if (lastValidBpm > -1 && quality < 5) {
                onMeasurmentComplete();
            }
        }
    }

    /**
     * Switching to the timeline tab (3) ends the measurement through showTabScreen, which saves
     * the reading; a rating prompt is then set up with 7-use and 7-day delays. Exceptions are only
     * printed, so the beat callback carries on.
     */
    private void onMeasurmentComplete() {

        try {
            showTabScreen(3);

            // mark for rating
            TellalioRate ar = new TellalioRate(this);
            ar.setDelayType(2);
            ar.setDelayUses(7);
            ar.setDelayDays(7);
            ar.rate(this, "Please, take a moment and rate our app", "Later", "Let's do it!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long startTime = 0;
    int sampleCounter = 0;

    // only when graphics visualized
    @Override
    public void onSample(long time, long rrTime, float sample, float original) {
        // Graph points are added only when PPG display is enabled, but every sample goes to the
        // encoder on channel 0, with the original value cut to an int.
        if (AppParams.ppgEnabled) {
            monitorView.graph.addPoint(time, sample);
        }

        MeasurementEncoder.instance().add((byte) 0, (int) original, time);


        long now = System.currentTimeMillis();
        long delta = now - startTime;

        // Counts samples over windows of just over 3 s; for example, 93 samples in 3100 ms gives
        // 30.0 per second, and then the window restarts.
        if (delta > 3000) {
            double framerate = sampleCounter * 1000.0 / delta;

            startTime = now;
            sampleCounter = 0;
        }

        sampleCounter++;
    }


    @Override
    public void onValidRR(long time, int value) {

    }

    @Override
    public void onValidatedRR(long time, int value) {

    }


    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        Statistics.startSession();
        GoogleFitBridge.instance().initInstance(this);
        GoogleFitBridge.instance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        Statistics.endSession();
        GoogleFitBridge.instance().onStop();
        // Beat statistics are saved and then published each time the activity stops.
        BeatStatistics.getInstance(getApplicationContext()).save(getApplicationContext());
        BeatStatistics.getInstance(getApplicationContext()).publish(getApplicationContext());
    }

    @Override
    public void onHBStart() {
        mainViewGroup.monitor.statusLabel.setText(getString(R.string.status_detecting));
    }

    @Override
    public void onHBStop() {
        mainViewGroup.monitor.statusLabel.setText("");

        monitorView.setKeepScreenOn(false);
        monitorView.lcd.setDim(false);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_RATE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.comment_title));
            // remote control
            String remoteMessage = AppParams.preferences.getString("rateMessage", getString(R.string.comment_message));
            builder.setMessage(remoteMessage);

            builder.setNegativeButton(getString(R.string.comment_buttonMarket), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    lunchAppStore();
                    dismissDialog(DIALOG_RATE);
                    FlurryAgent.logEvent("rateDialogToMarket");
                }
            });
            builder.setNeutralButton(getString(R.string.comment_buttonBack), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismissDialog(DIALOG_RATE);
                    FlurryAgent.logEvent("rateDialogBack");
                }
            });

            AlertDialog alert = builder.create();
            dialog = alert;
        }
        if (id == DIALOG_ALERT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error_cameraTitle));
            builder.setMessage(getString(R.string.error_cameraMessage));
            AlertDialog alert = builder.create();
            dialog = alert;
        }
        return dialog;
    }

    @Override
    public void onCameraError(Exception e, Camera.Parameters cameraParameters) {
        // The camera parameters and the exception are dumped and uploaded under
        // "camera_problem_diagnosis". Upload failures are only printed, so the error dialog still
        // appears.
        try {
            Uploader uploader = new Uploader();
            StringBuilder filename = Dumper.dump(cameraParameters, e, this);
            uploader.publish(filename.toString(), "camera_problem_diagnosis");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        showDialog(DIALOG_ALERT);

        try {
            // The exception is thrown and caught at once only to print a stack trace for this
            // call.
            throw new Exception("onCameraError");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHBError() {
    }

    /**
     * These interface calls stop or start the engine directly, without resetting the display and
     * without saving a reading.
     */
    @Override
    public void pauseHR() {
        hb.stop();
    }

    @Override
    public void startHR() {
        hb.start();
    }


}
