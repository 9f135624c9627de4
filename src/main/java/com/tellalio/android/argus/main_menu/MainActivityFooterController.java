/*
 * Manages an activity's footer ads and premium subscription purchases: banner AdViews, an
 * auto-rotating ad pager with a page indicator, close buttons that open the premium purchase
 * screen, and in-app subscription billing. The three-argument onCreate syncs app settings and then
 * calls displayPager. displayPager decides whether the pager is shown, prepares products and ad
 * units, runs the two-argument onCreate to load or hide banners, and creates the billing
 * processor. onPause, onResume and onDestroy pause, resume or tear down the banners, the rotation
 * timer and billing. A purchase runs purchaseProduct, then BillingProcessor.subscribe, then
 * onProductPurchased, then updateReceiptToServer, all sharing mActivity and the price and receipt
 * fields.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.premium.AssetManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AdUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the billing handler of its own BillingProcessor, so the billing callbacks land on this
 * same instance and read or write its product, SKU, price and receipt fields.
 */
public class MainActivityFooterController implements BillingProcessor.IBillingHandler {

    /**
     * View tag key under which the "loaded" state of an {@link AdView} is stored.
     */
    private static final int LOADED_KEY = "LOADED_KEY".hashCode();
    /**
     * Banner view IDs looked up in every activity handed in; a layout missing one is only logged,
     * so an activity may have both, one or neither.
     */
    private static final int[] AD_IDS = {R.id.ad_view_banner, R.id.ad_view_banner_2};
    private static final String LOG_TAG = MainActivityFooterController.class.getSimpleName();
    /**
     * Ad close buttons.
     */
    private static final int[] AD_ClOSEIDS = {R.id.ad_view_banner_close, R.id.ad_view_banner_close_2};
    /**
     * Sent as the receipt type in UpdateReceipt and as the Description of the add-to-cart event.
     */
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    /**
     * Compared with resultCode, not requestCode, in onActivityResult; a result carrying this code
     * triggers a receipt upload instead of going to the billing processor.
     */
    private static final int RESULT_CODE = 1002;
    /**
     * Subscription IDs whose details are fetched in onBillingInitialized; the three-argument
     * onCreate replaces it with an empty list and setupProducts fills it only when the pager is
     * shown.
     */
    private ArrayList<String> mProducts = new ArrayList<String>();
    /**
     * Created once in setupAdUnits; because it is then non-null, later setups do not start a
     * second rotation chain.
     */
    private Handler timerHander = null;
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE =
            "AA_storekitmanager-purchase-complete";
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED =
            "AA_storekitmanager-purchase-initiated";
    private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String PRICE = "Price";
    private static final String CURRENCY = "Currency";
    private static final String DESCRIPTION = "Description";
    private Activity mActivity;
    /**
     * Starts as the loadPager argument and is cleared on small screens or when there are no ad
     * units; it gates product setup, pager visibility in setAdsVisibility and pager teardown in
     * onDestroy.
     */
    private boolean mHasPager = false;
    private boolean loadPager = false;
    private ViewPager pager;
    private AdsAdapter adapter;
    private AppEventsLogger mEventsLogger;
    /**
     * {@link AdView}s of the current activity, paused, resumed and destroyed along with it.
     */
    private List<AdView> mAdViews = new ArrayList<>();
    /**
     * Set by onPause and cleared by onResume; switchAdTask reads it to decide whether to post
     * itself again.
     */
    private boolean paused = false;
    /**
     * Null until billing initializes while online; while null, purchaseProduct with a non-empty ID
     * does nothing.
     */
    private List<SkuDetails> skuDetails;
    public BillingProcessor mBillingProcessor;
    /**
     * Filled by onProductPurchased and read by updateReceiptToServer; they are still empty when an
     * upload is triggered through RESULT_CODE before any purchase here.
     */
    private String purchaseReceipt = "";
    private String subscriptionPeriod = "";
    /**
     * Price text and currency of the SKU last matched in purchaseProduct, reported again when the
     * purchase completes.
     */
    private String mInAppPrice = "";
    private String mInAppCurrency = "";
    /**
     * Moves the pager one page forward and wraps to the first page, then posts itself again after
     * the configured number of seconds while not paused.
     */
    private Runnable switchAdTask =
            new Runnable() {
                public void run() {
                    if (pager != null) {
                        int cur = pager.getCurrentItem();
                        if (pager.getAdapter() != null) {
                            // Wraps around the adapter count: with 3 ad units and item 2 showing,
                            // (2 + 1) % 3 = 0 returns to the first ad.
                            cur = (cur + 1) % pager.getAdapter().getCount();
                        } else {
                            cur = 0;
                        }
                        pager.setCurrentItem(cur);
                    }
                    // When paused, the chain stops here; onResume posts the task again. A 5-second
                    // setting gives a 5000 ms delay.
                    if (!paused) {
                        timerHander.postDelayed(this, AZB.GetADScrollDurationInSeconds() * 1000L);
                    }
                }
            };

    /**
     * Logs an ad event whose name depends on the activity type, the build's application ID and, on
     * MainActivity, the selected tab (0 or 1); other tabs and activity types log nothing.
     */
    private void callEventLogged(Activity mActivity) {
        final Bundle eventParameters = new Bundle();
        // Creates the logger on demand, so the event logger is available even if the
        // three-argument onCreate has not set it yet.
        if (mEventsLogger == null) mEventsLogger = AppEventsLogger.newLogger(mActivity);
        if (mActivity instanceof MainActivity) {
            if (((MainActivity) mActivity).viewPager != null) {
                // The sleep-time build logs sleep event names with empty extra arguments; other
                // builds log heart-rate names with "true" and a screen name.
                if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.tellalio.android.sleeptime")) {
                    if (((MainActivity) mActivity).viewPager.getCurrentItem() == 0) {
                        AssetManager.logEvent(mActivity, "", "Sleep Monitor-AD Event", "");
                    } else if (((MainActivity) mActivity).viewPager.getCurrentItem() == 1) {
                        AssetManager.logEvent(mActivity, "", "Sleep Insights-AD Event", "");
                    }

                } else {
                    if (((MainActivity) mActivity).viewPager.getCurrentItem() == 0) {
                        AssetManager.logEvent(mActivity, "true", "Heart Rate-Monitor-Ad-Event", "Heart Rate Monitor");
                    } else if (((MainActivity) mActivity).viewPager.getCurrentItem() == 1) {
                        AssetManager.logEvent(mActivity, "true", "Heart Rate-Insights-Ad-Event", "Insight Screen");
                    }
                }

            }
        } else if (mActivity instanceof HeartRateResolverActivity) {
            AssetManager.logEvent(mActivity, "true", "Heart Rate Monitor-AD Event", "Heart Rate Monitor");
        } else if (mActivity instanceof SleepTimeResolverActivity) {
            AssetManager.logEvent(mActivity, "", "Sleep Alarm Screen - Ad Event", "");
        }

    }

    /**
     * Routes the pager adapter's callbacks back into this controller: purchase taps go to
     * purchaseProduct, plain events go to the shared logger, and premium events go to
     * callEventLogged for the current activity.
     */
    private AdsAdapter.AdsAdapterListener createAdListener() {
        return new AdsAdapter.AdsAdapterListener() {
            @Override
            public void purchaseProduct(String productId) {
                MainActivityFooterController.this.purchaseProduct(productId);
            }

            @Override
            public void logEvent(String eventName, Bundle parameters) {
                mEventsLogger.logEvent(eventName, parameters);
            }

            @Override
            public void logPremiumEvent() {
                callEventLogged(mActivity);
            }
        };
    }

    /**
     * Creates the billing processor only once; it reports back through this object's handler
     * callbacks, and onBillingInitialized then loads the SKU details.
     */
    private void initializeBillingProcessor() {
        if (mBillingProcessor == null) {
            mBillingProcessor =
                    new BillingProcessor(
                            mActivity,
                            "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                            this);
        }
    }

    /**
     * A missing or non-Boolean tag counts as not loaded, so a fresh AdView is always treated as
     * unloaded.
     */
    private boolean isLoaded(AdView adView) {
        Object loadedState = adView.getTag(LOADED_KEY);
        return (loadedState instanceof Boolean) && ((Boolean) loadedState).booleanValue();
    }

    /**
     * Only SCREENLAYOUT_SIZE_SMALL gives true; normal, large, xlarge and undefined sizes give
     * false.
     */
    private boolean isSmallSizedScreen(Activity context) {
        boolean isSmall = false;
        switch (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                isSmall = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                isSmall = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                isSmall = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                isSmall = true;
                break;
        }
        return isSmall;
    }

    /**
     * Restarts the current activity without transition animations, so that the UI is refreshed
     * with updated data.
     */
    private void restartActivity() {
        // Finishes first and then starts the same Intent again; each overridePendingTransition(0,
        // 0) suppresses the exit and enter animations.
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
        mActivity.startActivity(mActivity.getIntent());
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Keeps the loaded flag as a view tag under LOADED_KEY, so the flag stays with the AdView
     * rather than with this controller.
     */
    private void setLoaded(AdView adView, boolean loaded) {
        adView.setTag(LOADED_KEY, Boolean.valueOf(loaded));
    }

    /**
     * Builds the pager adapter from a copy of the configured ad units; when there are none,
     * mHasPager is cleared and later pager handling is skipped. On MainActivity, the pager and
     * indicator are shown only on tab 0.
     */
    private void setupAdUnits(Activity mContext, UserProfile userProfile) {
        ArrayList<String> adUnits = AZB.GetADUnits();
        ArrayList<String> temp = null;
        if (adUnits == null) {
            temp = null;
        } else {
            temp = new ArrayList<String>(adUnits);
        }
        if (temp != null) {
            adapter = new AdsAdapter(mContext, temp, userProfile, createAdListener());
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (mContext instanceof MainActivity && ((MainActivity) mContext).viewPager != null) {
                if (((MainActivity) mContext).viewPager.getCurrentItem() == 0) {
                    CirclePageIndicator circlePageIndicator =
                            (CirclePageIndicator) mContext.findViewById(R.id.ad_page_indicator);
                    circlePageIndicator.setVisibility(View.VISIBLE);
                    circlePageIndicator.setViewPager(pager);
                    pager.setVisibility(View.VISIBLE);
                } else {
                    pager.setVisibility(View.GONE);
                    CirclePageIndicator circlePageIndicator =
                            (CirclePageIndicator) mContext.findViewById(R.id.ad_page_indicator);
                    circlePageIndicator.setVisibility(View.GONE);
                }
            }

            // Only the first setup starts the rotation timer; later calls leave the running chain
            // alone.
            if (timerHander == null) {
                timerHander = new Handler();
                // The first page switch happens one full interval after setup, not immediately.
                timerHander.postDelayed(switchAdTask, AZB.GetADScrollDurationInSeconds() * 1000L);
            }

        } else {
            mHasPager = false;
        }
    }

    /**
     * Each close button found opens the premium purchase screen and logs the ad event for that
     * activity; buttons missing from the layout are skipped.
     */
    private void setupCloseAdsButtons(final Activity context) {

        for (int id : MainActivityFooterController.AD_ClOSEIDS) {

            View closeButton = context.findViewById(id);

            if (closeButton != null) {
                closeButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                PremiumPurchaseActivity.start(context);
                                callEventLogged(context);
                            }
                        });
            }
        }
    }

    /**
     * Takes the first two comma-separated entries of the "productIds" setting, so "a,b,c" adds a
     * and b. Without settings it uses two fixed IDs. Entries are appended, so the list grows
     * unless it is reset beforehand.
     */
    private void setupProducts() {
        HashMap<String, String> productIds = AZB.GetProductIds();
        if (productIds != null) {
            String key = "productIds";
            String[] products = productIds.get(key).split(",");
            mProducts.add(products[0]);
            mProducts.add(products[1]);
        } else {
            mProducts.add("com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d");
            mProducts.add("com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d");
        }
    }

    /**
     * hide true sets GONE and false sets VISIBLE; a null context or a missing view is ignored.
     */
    private void showHide(int id, boolean hide, Activity context) {
        if (context == null) return;
        View v = context.findViewById(id);
        if (v != null) {
            v.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * This method will display adPager as per the availability of the contents.
     */
    public void displayPager(@NonNull Activity context, @Nullable final UserProfile userProfile, Boolean loadPager) {
        // Does nothing for a gone or finishing activity, since this runs from the settings-sync
        // callback.
        if (ContextUtils.isGoneOrFinishing(context)) return;
        mHasPager = loadPager;
        mActivity = context;
        if (mHasPager) {
            // Small screens never show the pager, whatever loadPager says.
            mHasPager = !isSmallSizedScreen(context);
        }
        pager = (ViewPager) context.findViewById(R.id.ad_pager);
        if (mHasPager) {
            setupProducts();
            setupAdUnits(context, userProfile);
        }
        // Hides the pager and indicator after setup; setAdsVisibility, reached through onCreate
        // below, shows them again when ads are visible.
        if (pager != null) {
            showHide(R.id.ad_pager, true, context);
            showHide(R.id.ad_page_indicator, true, context);
        }
        // Loads or hides the banners, wires the close buttons and applies ad visibility for this
        // activity.
        onCreate(context, userProfile);
        // The billing processor is created only while no SKU details have been loaded.
        if (skuDetails == null) {
            initializeBillingProcessor();
        }
    }

    /**
     * Returns whether the ad pager is shown.
     */
    public boolean hasPager() {
        return mHasPager;
    }

    /**
     * Uploads the receipt for {@link #RESULT_CODE}, otherwise passes the result to the billing
     * processor.
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result goes to the billing processor, and a result it does not handle is only
        // logged.
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer();
        } else if (mBillingProcessor != null
                && !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            Log.e("unable to handle");
        }
    }

    /**
     * This method will be called in case of a billing error.
     */

    @Override
    public void onBillingError(int arg0, Throwable arg1) {
        // Billing errors are only logged; skuDetails stays null, so later pager purchases with a
        // product ID do nothing.
        com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Failed to initialize billing", arg1);
    }

    /**
     * Loads the subscription details once billing is initialized and the device is online.
     */

    @Override
    public void onBillingInitialized() {
        // Offline at initialization, skuDetails stays null.
        if (InternetReachabilityManager.isOnline() && mBillingProcessor != null) {
            skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
        }
    }

    /**
     * This method will load and show the ads of the given activity if the user should see ads,
     * otherwise hide them.
     *
     * @param context      Activity under implementation.
     * @param userProfile  user profile data set of application. This dataset contains user's entered
     *                     data.
     */
    public void onCreate(@NonNull Activity context, @Nullable UserProfile userProfile) {
        // Locks on this controller, as the three-argument onCreate does.
        synchronized (this) {
            if (context == null) return;

            // On MainActivity tab 0 with a pager, ad_container becomes GONE and ad_pager_container
            // becomes VISIBLE, because hasPager() is true.
            if (context instanceof MainActivity && hasPager()) {
                if (((MainActivity) context).viewPager.getCurrentItem() == 0) {
                    showHide(R.id.ad_container, mHasPager, context);
                    showHide(R.id.ad_pager_container, !mHasPager, context);
                }
            }
            this.mActivity = context;
            // Rebuilt on every call, so pause, resume and destroy act only on the current
            // activity's banners.
            mAdViews.clear();

            final boolean showAdTips = PaidFeaturesPolicyProvider.from(context).shouldShowAds();
            for (final int adViewId : AD_IDS) {
                AdView adView = (AdView) context.findViewById(adViewId);
                if (adView == null) {
                    Log.d(LOG_TAG, String.format("AdView with ID %d was not found in activity %s",
                            adViewId, context));
                } else {
                    // Loads only when ads should show and the view is neither loading nor already
                    // marked loaded, so repeated onCreate calls do not reload a banner.
                    if (showAdTips && !adView.isLoading() && !isLoaded(adView)) {
                        adView.loadAd(AdUtils.buildAdRequestForCurrentUser(userProfile));
                    }

                    // Marks the view with the policy result; onPause clears the mark, so the next
                    // onCreate after a pause loads the banner again.
                    setLoaded(adView, showAdTips);

                    mAdViews.add(adView);
                }
            }
            setupCloseAdsButtons(context);
            setAdsVisibility(context, showAdTips);
        }
    }
    /**
     * Syncs the app settings and then sets up the ads of the given activity.
     *
     * @param context      Activity on which we want to display ads.
     * @param userProfile  user profile data set.
     * @param loadHomePage whether the ad pager should be shown.
     */
    public void onCreate(@NonNull final Activity context,
                            @Nullable final UserProfile userProfile, final Boolean loadHomePage)
    {
        // Entry point: stores the activity and the pager flag, then defers displayPager until the
        // app settings have been synced.
        synchronized (this)
        {
            if (context == null) return;
            this.mActivity = context;
            this.loadPager = loadHomePage;
            /**
             * sync app settings need to use settings before create the ads view
             */
            AZB.syncAppSettingsIfNeeded(new Runnable()
            {
                @Override
                public void run()
                {
                    displayPager(context, userProfile, loadHomePage);
                }
            });
            // Gives each call a fresh events logger and an empty product list for setupProducts to
            // fill.
            mEventsLogger = AppEventsLogger.newLogger(mActivity);
            mProducts = new ArrayList<>();
        }
    }

    /**
     * This method will destroy the ads, the ad pager and the billing processor.
     */
    public void onDestroy(Activity context) {
        // Destroys each banner and marks it unloaded, so a reused view would be loaded again.
        for (AdView adView : mAdViews) {
            adView.destroy();
            setLoaded(adView, false);
        }
        mAdViews.clear();
        // The adapter and pager are torn down only when the pager was in use.
        if (mHasPager) {
            if (adapter != null) {
                adapter.onDestroy();
                adapter.notifyDataSetChanged();
                adapter = null;
            }
            if (pager != null) {
                pager.setAdapter(null);
                pager = null;
            }
        }
        mActivity = null;
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
            mBillingProcessor = null;
        }
        if (timerHander != null) {
            // Drops every pending post, including the next rotation; nulling switchAdTask keeps
            // onResume from posting it again.
            timerHander.removeCallbacksAndMessages(null);
            switchAdTask = null;
        }
    }
    /**
     * This method will manage ads across activity from on-pause event.
     *
     * @param activityUnderTest Activity for which we want to manage ads.
     */
    public void onPause(Activity activityUnderTest)
    {
        // Stops the rotation from rescheduling on its next run, and pauses the banners, marking
        // them unloaded so the next onCreate reloads them.
        paused = true;
        for (AdView adView : mAdViews)
        {
            adView.pause();
            setLoaded(adView, false);
        }
    }

    /**
     * This method will be invoked after a product has been purchased successfully.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Keeps the raw purchase response as the receipt and the product ID as the subscription
        // period, from which PremiumReceiptUploader.getDuration derives the duration.
        purchaseReceipt = details.purchaseInfo.responseData;
        subscriptionPeriod = details.productId;
        Bundle params = new Bundle();
        params.putString(PRICE, mInAppPrice);
        params.putString(CURRENCY, mInAppCurrency);
        // Logs a generic purchases event and a completion event with the product ID; price and
        // currency come from the last match in purchaseProduct.
        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, params);
        Bundle facebookParams = new Bundle();
        facebookParams.putString(PRODUCT_CURRENCY, mInAppCurrency);
        facebookParams.putString(PRODUCT_ID, details.productId);
        facebookParams.putString(PRODUCT_REVENUE, mInAppPrice);
        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, facebookParams);
        updateReceiptToServer();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Owned products and subscriptions are only logged before the restore event is sent.
        for (String sku : mBillingProcessor.listOwnedProducts()) {
            Log.d(LOG_TAG, "Owned Managed Product: " + sku);
        }
        for (String sku : mBillingProcessor.listOwnedSubscriptions()) {
            Log.d(LOG_TAG, "Owned Subscription: " + sku);
        }
        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);
    }

    /**
     * This method will manage ads across activity from on-resume event.
     *
     * @param activityUnderTest Activity for which we want to manage ads.
     */
    public void onResume(Activity activityUnderTest) {
        // Resumes the banners; removing the task before posting it keeps only one rotation
        // pending, so switching does not speed up after repeated resumes.
        paused = false;
        for (AdView adView : mAdViews) {
            adView.resume();
        }
        if (timerHander != null && switchAdTask != null) {
            timerHander.removeCallbacks(switchAdTask);
            timerHander.postDelayed(switchAdTask, AZB.GetADScrollDurationInSeconds() * 1000L);
        }
    }

    /**
     * This method will let us purchase specified product.
     */

    void purchaseProduct(String product) {
        // An empty product ID opens the premium purchase screen instead of starting billing.
        if (product.length() > 0) {
            // If offers are loaded, we will use the store bundle billing
            // process
            if (skuDetails != null) {
                // Find the price for the sku id
                int i;
                // Case-insensitive search. On a match it stores price and currency and logs a
                // purchase-initiated event; with no match the previous price and currency stay and
                // the subscription is still started.
                for (i = 0; i < skuDetails.size(); i++) {
                    if (product.equalsIgnoreCase(skuDetails.get(i).productId)) {
                        mInAppPrice = skuDetails.get(i).priceText;
                        mInAppCurrency = skuDetails.get(i).currency;
                        Bundle params = new Bundle();
                        params.putString(PRODUCT_ID, skuDetails.get(i).productId);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, params);
                        break;
                    }
                }
                if (product != null) {
                    Bundle params = new Bundle();
                    params.putString(PRICE, mInAppPrice);
                    params.putString(CURRENCY, mInAppCurrency);
                    params.putString(DESCRIPTION, RECEIPT_TYPE);
                    mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, params);
                    // After the add-to-cart event, the subscription flow starts on mActivity; its
                    // outcome returns through onActivityResult and onProductPurchased.
                    mBillingProcessor.subscribe(mActivity, product);
                }
            }
        } else {
            PremiumPurchaseActivity.start(mActivity);
        }
    }

    /**
     * Shows or hides the banners and close buttons together, pausing banners when hiding them,
     * then applies the same visibility to the pager when it is in use.
     */
    public void setAdsVisibility(Activity context, boolean visible) {
        if (context == null) return;
        for (final int adViewId : AD_IDS) {
            AdView adView = (AdView) context.findViewById(adViewId);
            if (adView == null) {
                Log.d(
                        LOG_TAG,
                        String.format(
                                "AdView with ID %d was not found in activity %s", adViewId, context));
            } else {
                if (!visible) {
                    adView.pause();
                }

                adView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        for (int id : AD_ClOSEIDS) {
            View closeButton = context.findViewById(id);
            if (closeButton != null) {
                closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        if (mHasPager) {
            if (pager != null) {
                pager.setVisibility(visible ? View.VISIBLE : View.GONE);
                // On medium screens the pager's margins are reset to zero; its layout params are
                // cast to RelativeLayout params.
                if (pager != null && (Utils.isMediumSizedScreen(context))) {
                    RelativeLayout.LayoutParams linearLayoutParam =
                            (RelativeLayout.LayoutParams) pager.getLayoutParams();
                    linearLayoutParam.setMargins(0, 0, 0, 0);
                    pager.setLayoutParams(linearLayoutParam);
                }
            }
            CirclePageIndicator circlePageIndicator =
                    (CirclePageIndicator) context.findViewById(R.id.ad_page_indicator);
            // The pager branch casts the context to MainActivity; the indicator is hidden on tab 1
            // and on medium screens, and shown otherwise.
            if (((MainActivity) context).viewPager.getCurrentItem() == 1) {
                circlePageIndicator.setVisibility(View.GONE);
            } else {
                if (circlePageIndicator != null) {
                    circlePageIndicator.setVisibility(
                            Utils.isMediumSizedScreen(context) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Method to update user's premium status to APIs.
     */

    public void updateReceiptToServer() {
        // Saves the receipt as pending before any network call; it is cleared only after a
        // successful upload.
        long duration = PremiumReceiptUploader.getDuration(subscriptionPeriod);
        UpdateReceipt updateReceipt =
                new UpdateReceipt(duration, RECEIPT_TYPE, subscriptionPeriod, purchaseReceipt);

        PremiumPurchaseActivity.setPendingReceipt(mActivity, updateReceipt.toString());
        // Logged-in users upload the receipt; otherwise a dialog asks them to sign in.
        if (SessionController.isUserLoggedIn()) {
            API.getInstance()
                    .asyncCallRequest(
                            new WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()),
                            new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {

                                @Override
                                public void onAPIRequestFailure(
                                        APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> arg0, APIException arg1) {

                                    try {
                                        com.tellalio.android.argus.utils.Log.e(
                                                LOG_TAG,
                                                "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ",
                                                arg1);
                                        // On failure, shows an error dialog and then restarts the
                                        // activity; errors while showing the dialog are caught so
                                        // the restart still happens.
                                        DialogUtils.showAlertDialog(
                                                mActivity.getString(R.string.errorTitle),
                                                mActivity.getString(R.string.errorMessage),
                                                mActivity);
                                    } catch (Exception e) {
                                        com.tellalio.android.argus.utils.Log.e(
                                                LOG_TAG,
                                                "Exception inside updateReceiptToServer : onAPIRequestFailure ",
                                                e);
                                    }
                                    restartActivity();
                                }

                                @Override
                                public void onAPIRequestSuccess(
                                        APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> arg0,
                                        WorkoutPlanUpdateSubscribedReceiptModel argument1) {
                                    try {
                                        // On success, clears the pending receipt and marks the
                                        // profile premium as ACTIVE.
                                        PremiumPurchaseActivity.setPendingReceipt(mActivity, null);
                                        UserProfile.updateUserProfilePremium(PremiumStatus.Status.ACTIVE);
                                        Log.i(LOG_TAG, "Recipt updation done successfully.");
                                    } catch (Exception e) {
                                        com.tellalio.android.argus.utils.Log.e(
                                                LOG_TAG,
                                                "Exception in handling onAPIRequestSuccess - updateReceiptToServer ",
                                                e);
                                    }
                                    // Show the post premium screen
                                    Intent intent = new Intent(mActivity, PostPremiumActivity.class);
                                    // Starts the post-premium screen and then restarts this
                                    // activity so it shows the premium state.
                                    mActivity.startActivity(intent);
                                    restartActivity();
                                }
                            });
        } else {
            // The dialog cannot be dismissed except by its button, which opens authentication with
            // an overlay; the receipt stays stored as pending.
            new AlertDialog.Builder(mActivity)
                    .setCancelable(false)
                    .setTitle(R.string.purchase_activate_title)
                    .setMessage(R.string.purchase_activate_text)
                    .setPositiveButton(R.string.purchase_activate_button_title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AuthenticationActivity.start(mActivity, AuthenticationActivity.Params.SHOW_OVERLAY);
                                }
                            }).create().show();
        }
    }
}
