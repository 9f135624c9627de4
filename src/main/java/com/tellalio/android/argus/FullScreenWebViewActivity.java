/*
 * Hosts a full-screen web page fragment and, later on, may show a one-time premium prompt. The
 * static start methods put the page Uri and its display flags into intent extras. onCreate reads
 * those extras and either restores the fragment from saved state or creates a new one, then places
 * it in the layout container. Back presses step through the web view's history before leaving the
 * activity. Ten seconds after creation, a delayed callback may show a dialog built from the
 * "FreeInsightReport" extra; a shared-preferences flag makes sure it is offered only once, and
 * onDestroy cancels the callback if it has not run yet.
 */
package com.tellalio.android.argus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FullScreenWebViewActivity extends AppCompatActivity {

    /**
     * Name of the shared preferences file that holds the one-time prompt flag.
     */
    public static final String PREF = "APP_Preferences";
    private static final String KEY_FIRST_FREE_PROMPT = "firstFreePrompt";
    /**
     * Preferences key whose true value means the free report prompt has already been handled.
     */
    private static final String SET_FREE_INSIGHT_REPORT = "FirsTimeShowDialog";
    private static final String REPORT_TAB = "Reports Tab";
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";

    private FullScreenWebViewFragment mFullScreenWebViewFragment;
    private CleverTapEventsLogger cleverTapEventsHelper;
    /**
     * Holds the default strings, which entries from the prompt map can replace, before the dialog
     * is built.
     */
    private String selectionScreen = "";
    private SharedPreferences prefs;
    public boolean showInsightPrompt = false;
    private AppEventsLogger mEventsLogger;
    private String title;
    private String message;
    private final Handler mPromptHandler = new Handler();

    /**
     * Pull-to-refresh is enabled by default in this overload.
     */
    public static void start(Uri address, boolean shareUrl) {
        start(address, shareUrl, true);
    }

    /**
     * The intent is started from the application context, not from an activity, so
     * FLAG_ACTIVITY_NEW_TASK is required to launch it.
     */
    public static void start(Uri address, boolean shareUrl, boolean pullToRefresh) {
        if (address == null)
            throw new NullPointerException("Address cannot be null!");

        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", shareUrl);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", pullToRefresh);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the "ShowPrompt" and "FreeInsightReport" extras, which onCreate passes to the delayed
     * prompt check.
     */
    public static void start(Uri address, boolean shareUrl, boolean pullToRefresh, boolean showPrompt, HashMap<String, Object> hashMap) {
        if (address == null)
            throw new NullPointerException("Address cannot be null!");

        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", shareUrl);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", pullToRefresh);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ShowPrompt", showPrompt);
        intent.putExtra("FreeInsightReport", hashMap);
        context.startActivity(intent);
    }

    /**
     * The resultCode argument is used as the request code. The fragment gets FINISH_ON_JSON_KEY
     * set to true, and pull-to-refresh stays false because its extra is not set.
     */
    public static void startForJsonResult(Activity activity,
                                          int resultCode,
                                          Uri address,
                                          boolean shareUrl) {

        if (address == null)
            throw new NullPointerException("Address cannot be null!");

        if (activity == null)
            throw new NullPointerException("Activity cannot be null!");

        Intent intent = new Intent(activity, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("FINISH_ON_JSON_KEY", true);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", shareUrl);

        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Like startForJsonResult, with the parameters added to the address's query and the header
     * drawn behind the page while it loads.
     */
    public static void start(Activity activity, int requestCode, Uri address, boolean shareUrl, boolean pullToRefresh,
                             @DrawableRes int headerBackground, Map<String, ?> parameters) {
        // Each parameter value is turned into text with String.valueOf, so {"id": 3} appends ?id=3
        // and a null value appends the text "null".
        Uri.Builder builder = address.buildUpon();
        for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        Intent intent = new Intent(activity, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", builder.build());
        intent.putExtra("FINISH_ON_JSON_KEY", true);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", shareUrl);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", pullToRefresh);
        intent.putExtra("HEADER_BACKGROUND", headerBackground);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Pull-to-refresh is read straight from the intent and defaults to false when the extra is
     * missing.
     */
    protected FullScreenWebViewFragment creteContentFragment(Uri address, boolean finiseOnJson, boolean shareUrl) {
        return FullScreenWebViewFragment.newInstance(address, shareUrl, finiseOnJson,
                getIntent().getBooleanExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps only the low 16 bits of the request code before passing it to the fragment. For
        // example, 0x10005 becomes 5.
        mFullScreenWebViewFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Falls back to default back handling when there is no fragment or web view yet.
        if (mFullScreenWebViewFragment == null || mFullScreenWebViewFragment.getWebView() == null) {
            super.onBackPressed();
            return;
        }
        if (mFullScreenWebViewFragment.getWebView().canGoBack()) {
            mFullScreenWebViewFragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));

        prefs = getSharedPreferences(PREF, MODE_PRIVATE);

        cleverTapEventsHelper = new CleverTapEventsLogger(this);

        Intent intent = getIntent();

        // With no intent there is no address to load, so the activity reports a cancelled result
        // and closes before any layout is set.
        if (intent == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_with_fragment);

        Uri address = intent.getParcelableExtra("ADDRESS_KEY");
        boolean jsonResult = intent.getBooleanExtra("FINISH_ON_JSON_KEY", false);
        boolean shareUrl = intent.getBooleanExtra("ARGUMENT_SHARABLE_KEY", false);
        boolean showPrompt = intent.getBooleanExtra("ShowPrompt", false);
        // This is null when the activity was started without the prompt map;
        // showFreeInsightReportDialog checks for that case.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) intent.getSerializableExtra("FreeInsightReport");

        // On recreation, the fragment is fetched under the same "mContent" key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mFullScreenWebViewFragment = (FullScreenWebViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        } else {
            mFullScreenWebViewFragment = creteContentFragment(address, jsonResult, shareUrl);
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        t.replace(R.id.activity_with_fragment_container, mFullScreenWebViewFragment);

        // This commit goes ahead even if the state has already been saved, but the transaction can
        // then be lost on restore.
        t.commitAllowingStateLoss();

        findViewById(R.id.main_menu_toolbar).setVisibility(View.GONE);
        // A value of 0 means no background was requested, because resource ids are never 0.
        int headerBackground = intent.getIntExtra("HEADER_BACKGROUND", 0);
        if (headerBackground != 0) {
            findViewById(R.id.activity_with_fragment_container).setBackgroundResource(headerBackground);
        }

        // Waits 10000 ms before checking for the prompt. onDestroy removes this callback if the
        // activity goes away first.
        mPromptHandler.postDelayed(() -> {
            showFreeInsightReportDialog(showPrompt, hashMap);
        }, 10000);
    }

    /**
     * Reads only the first map in the list, so the list needs at least one entry. A "title" or
     * "body" key replaces the matching default. For example, a map holding only "title" keeps the
     * default message.
     */
    private void fetchTitleBodyFromAZB(ArrayList<Map<String, Object>> hashMapList) {
        HashMap<String, Object> hashMap = (HashMap<String, Object>) hashMapList.get(0);
        if (hashMap.containsKey("title"))
            title = hashMap.get("title").toString();
        if (hashMap.containsKey("body"))
            message = hashMap.get("body").toString();
        showInsightsPrompt(title, message);
    }

    /**
     * Creates the Facebook logger the first time it is needed and reuses it afterwards.
     */
    private void logFacebookEvent() {
        if (mEventsLogger == null)
            mEventsLogger = AppEventsLogger.newLogger(this);

        Bundle parameters = new Bundle();
        parameters.putString(KEY_SELECTION_SCREEN, REPORT_TAB);
        mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, parameters);
    }

    /**
     * The preference flag is written as soon as prompt data is found, even if showInsightsPrompt
     * skips the dialog because the activity is finishing.
     */
    private void showFreeInsightReportDialog(boolean showPrompt, HashMap<String, Object> hashMap) {
        if (prefs.getBoolean(SET_FREE_INSIGHT_REPORT, false))
            return;
        // All three conditions must hold: the prompt was requested, the map exists, and it
        // contains the first-free-prompt list.
        if (showPrompt && hashMap != null && hashMap.containsKey(KEY_FIRST_FREE_PROMPT)) {
            ArrayList<Map<String, Object>> arrayList = ((ArrayList<Map<String, Object>>) hashMap.get(KEY_FIRST_FREE_PROMPT));
            title = getString(R.string.free_report_title);
            message = getString(R.string.free_report_message);
            fetchTitleBodyFromAZB(arrayList);
            prefs.edit().putBoolean(SET_FREE_INSIGHT_REPORT, true).apply();
        }
    }

    /**
     * The dialog is skipped while the activity is finishing. It is not cancelable, so only the two
     * buttons can close it.
     */
    private void showInsightsPrompt(String title, String message) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel())
                    .setPositiveButton("Learn More", (dialog, which) ->
                    {
                        // Logs the premium selection to both analytics loggers before opening the
                        // purchase screen.
                        logFacebookEvent();
                        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", "Reports Tab");
                        PremiumPurchaseActivity.start(this);
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the fragment reference so onCreate can retrieve it under "mContent".
        getSupportFragmentManager().putFragment(outState, "mContent", mFullScreenWebViewFragment);
    }

    @Override
    protected void onDestroy() {
        // Clears every pending callback on this handler so the delayed prompt cannot run after the
        // activity is destroyed.
        mPromptHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
