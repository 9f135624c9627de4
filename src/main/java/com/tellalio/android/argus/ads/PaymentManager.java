/*
 * Runs Play Billing subscription purchases for one DisposableActivity through a BillingProcessor
 * and reports each step to the Facebook, CleverTap and AppsFlyer loggers. init must run before
 * purchaseProduct, because it builds the product list, the processor, the loggers and the
 * preferences. When billing initializes, listing details for those products are cached.
 * purchaseProduct then logs the start and opens the subscription flow. onProductPurchased stores
 * the receipt, logs completion and uploads the receipt, or asks the user to sign in. Fields such
 * as mInAppPrice, purchaseReceipt and referralCode carry state between these callbacks, and a
 * lifecycle observer calls release when the activity is destroyed.
 */
package com.tellalio.android.argus.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.PremiumTrialActivity;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesService;
import com.tellalio.android.argus.preferences.IHRPreferencesServiceImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.premium.ProductSuffix;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentManager implements BillingProcessor.IBillingHandler {

  private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
  private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
  private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
  private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
  private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
  private static final String PRODUCT_ID = "productId";
  private static final String PRODUCT_REVENUE = "revenue";
  private static final String PRODUCT_CURRENCY = "currency";

  /**
   * Sent as the receipt type in UpdateReceipt and as the description in the add-to-cart event.
   */
  private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";

  private static final String LOG_TAG = "PaymentManager";

  private static final String PRICE = "Price";
  private static final String CURRENCY = "Currency";
  private static final String DESCRIPTION = "Description";
  /**
   * An activity result with this code uploads the stored receipt instead of being passed to the
   * billing processor.
   */
  private static final int RESULT_CODE = 1002;
  private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
  /**
   * Preference key for the time in milliseconds when the trial popup was last opened.
   */
  private static final String OPENEDTIMEFORTRAILPOPUP = "currentOpenedTimeTrialPopup";
  private static final String IHR = "ihr";
  /**
   * This field is static, so all instances share it, and each init call replaces it.
   */
  private static CleverTapEventsLogger eventsLogger;

  private BillingProcessor mBillingProcessor;
  private DisposableActivity activity;

  /**
   * Filled by onBillingInitialized. It stays an empty list until billing is ready and online.
   */
  private List<SkuDetails> skuDetails = new ArrayList<>();
  /**
   * Filled once by setupProducts and used to request listing details.
   */
  private ArrayList<String> mProducts = new ArrayList<>();
  private String purchaseReceipt = "";
  /**
   * Holds the purchased product id, not a period. updateReceiptToServer derives the day count from
   * it.
   */
  private String subscriptionPeriod = "";
  private SharedPreferences premiumPurchasePrefs;

  private AppEventsLogger mEventsLogger;
  private IHRPreferencesService healthProgramPrefs;
  /**
   * Price of the last SKU whose initiation was logged. It stays 0.0 if none was logged, and then
   * the revenue events report 0.
   */
  private Double mInAppPrice = 0.0;
  private String mInAppCurrency = "";
  /**
   * Created only for purchases with a referral code. Every dismiss call checks isShowing first.
   */
  private ProgressDialog loading;
  private DialogUtils dialogUtils;
  /**
   * A non-empty value makes a successful upload post an event instead of opening
   * PostPremiumActivity.
   */
  private String referralCode;
  private final CleanupLifecycleObserver cleanupLifecycleObserver = new CleanupLifecycleObserver();

  /**
   * Registering the observer makes release run on ON_DESTROY. With a null activity nothing is
   * registered.
   */
  public PaymentManager(DisposableActivity activity) {
    if (activity != null) {
      activity.getLifecycle().addObserver(cleanupLifecycleObserver);
    }
    this.activity = activity;
  }

  /**
   * setupProducts runs before the processor is built, so mProducts is already filled when
   * onBillingInitialized reads it.
   */
  public void init() {
    setupProducts();
    mBillingProcessor = new BillingProcessor(activity, "YOUR_PLAY_BILLING_LICENSE_KEY", this);
    mEventsLogger = AppEventsLogger.newLogger(activity);
    eventsLogger = new CleverTapEventsLogger();
    dialogUtils = new DialogUtils(activity);
    healthProgramPrefs = new IHRPreferencesServiceImpl();
    premiumPurchasePrefs = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result goes to the billing processor, which returns false for requests it did not
    // start, and those are only logged.
    if (resultCode == RESULT_CODE) {
      updateReceiptToServer();
    } else if (mBillingProcessor != null && !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
      Log.e("unable to handle");
    }
  }

  private void updateReceiptToServer() {
    // The day count comes from subscriptionPeriod, which holds the purchased product id.
    long days = PremiumReceiptUploader.getDuration(subscriptionPeriod);
    UpdateReceipt updateReceipt = new UpdateReceipt(days,
      RECEIPT_TYPE, this.subscriptionPeriod, this.purchaseReceipt);
    // The receipt is stored as pending before the upload. onPremiumBuySuccess clears it with null
    // once the server accepts it.
    PremiumPurchaseActivity.setPendingReceipt(activity, updateReceipt.toString());
    if (SessionController.isUserLoggedIn()) {
      API.getInstance().asyncCallRequest(
        new WorkoutPlanUpdateSubscribedReceiptRequest(
          updateReceipt.toString()
        ),
        new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
          @Override
          public void onAPIRequestSuccess(
            APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
            WorkoutPlanUpdateSubscribedReceiptModel responseObject
          ) {
            onPremiumBuySuccess();
          }

          @Override
          public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, APIException throwable) {
            onReciptUploadFailure(throwable);
          }
        }
      );
    } else {
      // A user who is not signed in gets the activation dialog, and the receipt stays pending.
      showAuthenticateDialog();
    }

  }

  private void showAuthenticateDialog() {
    // The dialog cannot be cancelled, so it closes only through its button. The button sets the
    // activate-account flag before opening authentication.
    new AlertDialog.Builder(activity)
      .setCancelable(false)
      .setTitle(R.string.purchase_activate_title)
      .setMessage(R.string.purchase_activate_text)
      .setPositiveButton(R.string.purchase_activate_button_title, (dialog, i) -> {
        if (healthProgramPrefs != null) {
          healthProgramPrefs.setActivateAccount(true);
        }

        AuthenticationActivity.start(activity, AuthenticationActivity.Params.SHOW_OVERLAY);
      })
      .create()
      .show();
  }

  private void onReciptUploadFailure(APIException throwable) {
    // Exceptions from logging or the dialog are caught, so the spinner dismissal and the activity
    // restart below still run.
    try {
      Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", throwable);
      showFailureDialog();
    } catch (Exception e) {
      Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ", e);
    }
    if ((loading != null) && loading.isShowing()) {
      loading.dismiss();
    }
    // Finishes the activity and relaunches it with the same intent, with no transition animation.
    restartActivity();
  }

  private void showFailureDialog() {
    if ((loading != null) && loading.isShowing()) {
      loading.dismiss();
    }
    dialogUtils.showAlertDialog(
      activity.getString(R.string.errorTitle),
      activity.getString(R.string.errorMessage),
      activity
    );
  }

  private void sendIntent(String intentType, Context context) {
    if (context == null) {
      return;
    }

    Intent intent = new Intent();
    intent.setAction(intentType);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  private void onPremiumBuySuccess() {

    try {
      // The pending receipt is cleared first, then the premium status is refreshed from the
      // server.
      PremiumPurchaseActivity.setPendingReceipt(activity, null);
      Log.i(LOG_TAG, "Recipt updation done successfully.");
      Disposable disposable = new PremiumStatusHandler()
        .checkAndSetUserStatus().subscribe(
          (s, e) -> {
            // With a referral code, the spinner is dismissed and a success event is posted.
            // Otherwise PostPremiumActivity opens even when the status check failed, and the error
            // is only logged.
            if ((referralCode != null) && (referralCode.length() > 0)) {
              if ((loading != null) && loading.isShowing()) {
                loading.dismiss();
              }
              TellalioEventBus.premiumSuccessRequested(activity);
            } else {
              PostPremiumActivity.start(activity);
              if (e != null) {
                Log.e(LOG_TAG, e);
              }
            }
          });
      // Tying the subscription to onDestroy stops the callback after the activity is gone.
      activity.disposeOnDestroy(disposable);
    } catch (Exception e) {
      Log.e(LOG_TAG, e);
    }
  }

  public void purchaseProduct(String productId, String referralCode) {
    this.referralCode = referralCode;
    // A null id opens the purchase screen, an empty id does nothing, and any other id starts the
    // flow below.
    if (productId == null) {
      if (ContextUtils.isNotFinishing(activity)) {
        PremiumPurchaseActivity.start(activity);
      }
    } else if (productId.length() > 0) {
      List<SkuDetails> details = this.skuDetails;
      if (details != null) {
        for (int i = 0; i < details.size(); i++) {
          SkuDetails skuDetails = details.get(i);
          // A cached SKU whose id matches ignoring case has its initiation logged. That call also
          // sets mInAppPrice and mInAppCurrency for the add-to-cart bundle below.
          if (productId.equalsIgnoreCase(skuDetails.productId)) {
            logFacebookCTPurchaseInitiatedEvent(skuDetails);
            break;
          }
          if (InternetReachabilityManager.isOnline() && (mBillingProcessor != null)) {
            List<String> skuList = Collections.singletonList(productId);
            ArrayList<String> skuList2 = new ArrayList<>(skuList);
            if (ContextUtils.isNotFinishing(activity) && (mBillingProcessor != null) &&
              mBillingProcessor.isInitialized()) {

              if (mBillingProcessor.getSubscriptionListingDetails(skuList2) != null) {
                details = mBillingProcessor.getSubscriptionListingDetails(skuList2);
              } else {
                details = new ArrayList<>();
              }

              if ((details != null) && (details.size() > 0)) {
                SkuDetails sku = details.get(0);
                logFacebookCTPurchaseInitiatedEvent(sku);
              }
            }
          }
        }
      }
      // The add-to-cart event uses the price and currency from the last logged initiation, or 0.0
      // and an empty string if none was logged.
      final Bundle bundleParam = new Bundle();
      bundleParam.putString(PRICE, mInAppPrice.toString());
      bundleParam.putString(CURRENCY, mInAppCurrency);
      bundleParam.putString(DESCRIPTION, RECEIPT_TYPE);
      mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, bundleParam);
      // The purchase flow starts only while the activity is alive and the processor is
      // initialized. Otherwise nothing opens and nothing is reported.
      if (ContextUtils.isNotFinishing(activity) && (mBillingProcessor != null) &&
        mBillingProcessor.isInitialized()) {
        mBillingProcessor.subscribe(activity, productId);
      }
    }
  }

  private void logFacebookCTPurchaseInitiatedEvent(SkuDetails sku) {
    // These fields are read later by the purchase-complete, Purchases and AppsFlyer events.
    mInAppPrice = sku.priceValue;
    mInAppCurrency = sku.currency;
    String productId = sku.productId;
    // The label defaults to "Monthly Premium" and becomes "Yearly Premium" only when the id
    // contains the yearly suffix and not the monthly one.
    String period = "Monthly Premium";
    if (productId.contains(ProductSuffix.MONTHLY.getStringValue())) {
      period = "Monthly Premium";
    } else if (productId.contains(ProductSuffix.YEARLY.getStringValue())) {
      period = "Yearly Premium";
    }
    final Bundle bundleParamPurchaseInitiated = new Bundle();
    bundleParamPurchaseInitiated.putString(PRODUCT_ID, sku.productId);
    mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, bundleParamPurchaseInitiated);
    mEventsLogger.logEvent("AA_Application Premium Select");

    eventsLogger.logPurchaseInitiatedEvents("Purchase Initiated", period, sku);
  }

  @Override
  public void onProductPurchased(String productId, TransactionDetails details) {
    // The raw response data becomes the receipt that updateReceiptToServer uploads.
    purchaseReceipt = details.purchaseInfo.responseData;
    subscriptionPeriod = details.purchaseInfo.purchaseData.productId;
    logFacebookPurchaseEvent();
    logFacebookCTPurchaseCompleteEvent(details);
    logAppsFlyerEvent(details);
    // The upload starts before the spinner is created, so the upload callbacks can only dismiss a
    // spinner that is already showing.
    updateReceiptToServer();
    if ((this.referralCode != null) && (this.referralCode.length() > 0)) {
      loading = new ProgressDialog(activity);
      loading.setCancelable(true);
      loading.setMessage("loading...");
      loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
  }

  @Override
  public void onPurchaseHistoryRestored() {
    // Restoring only logs the owned products and subscriptions at debug level and then reports the
    // restore event.
    if (mBillingProcessor != null) {
      List<String> listOwnedProducts = mBillingProcessor.listOwnedProducts();
      for (String s : listOwnedProducts) {
        Log.d(LOG_TAG, "Owned Managed Product: " + s);
      }
      List<String> listOwnedSubscriptions = mBillingProcessor.listOwnedSubscriptions();
      for (String s : listOwnedSubscriptions) {
        Log.d(LOG_TAG, "Owned Subscription: " + s);
      }
    }
    mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);

  }

  @Override
  public void onBillingError(int errorCode, Throwable error) {
    // Only error code 1 leads to the trial-popup check, and every error is logged.
    if (errorCode == 1) {
      showTrialPopup();
    }
    Log.e(LOG_TAG, "Failed to initialize billing", error);
  }

  @Override
  public void onBillingInitialized() {
    if (InternetReachabilityManager.isOnline() && (mBillingProcessor != null) &&
      ContextUtils.isNotFinishing(activity)) {
      // A null listing result is replaced by an empty list, so skuDetails stays non-null. When
      // offline or finishing, the previous value is kept.
      skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts) != null ?
        mBillingProcessor.getSubscriptionListingDetails(mProducts) : new ArrayList<>();
    }
  }

  private void showTrialPopup() {
    Long opendTime = premiumPurchasePrefs.getLong(OPENEDTIMEFORTRAILPOPUP, 0);
    Long currentTime = new Date().getTime();
    // A stored value of 0 means the popup was never opened, so nothing is computed.
    if (opendTime != 0) {
      long diff = currentTime - opendTime;
      long hours = DateUtils.getHours(diff);
      long mins = DateUtils.getMinutes(diff);
      is24HourCompleted((int) hours, (int) mins);
    }
  }

  private void callTrialPopup() {
    // The current time is stored before opening the trial screen, so showTrialPopup can measure
    // the time elapsed since then.
    SharedPreferences.Editor editor = premiumPurchasePrefs.edit();
    editor.putLong(OPENEDTIMEFORTRAILPOPUP, new Date().getTime());
    editor.apply();
    PremiumTrialActivity.start(activity);
  }

  private boolean is24HourCompleted(int hours, int minutes) {
    // The method returns true from 23 hours 59 minutes on. For example, (23, 59) gives true, (23,
    // 58) gives false and (24, 0) gives true.
    return (hours == 23 && (minutes == 59)) ||
      (hours > 23);
  }

  private void logFacebookCTPurchaseCompleteEvent(TransactionDetails details) {
    final Bundle bundleParamPurchaseCompleted = new Bundle();
    bundleParamPurchaseCompleted.putString(PRODUCT_CURRENCY,
      mInAppCurrency);
    bundleParamPurchaseCompleted.putString(PRODUCT_ID,
      details.purchaseInfo.purchaseData.productId);
    String plan = "";
    String period = details.purchaseInfo.purchaseData.productId;
    // plan is the last dot-separated part that contains "usd". For example,
    // "com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d" gives "10usd", and an id with
    // no such part gives an empty string.
    String[] split = period.split("\\.");
    for (int j = 0; j < split.length; j++) {
      if (split[j].contains("usd")) {
        plan = split[j];
      }
    }

    // Revenue is reported as 70% of the price, so a price of 10.0 logs 7.0.
    double playStoreCommision = mInAppPrice * 0.70;
    bundleParamPurchaseCompleted.putDouble(PRODUCT_REVENUE,
      playStoreCommision);
    mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, bundleParamPurchaseCompleted);
    eventsLogger.logPurchaseCompletedEvents("Purchase Complete", details.productId, mInAppPrice.toString(),
      plan, playStoreCommision, mInAppCurrency);
  }

  private void logFacebookPurchaseEvent() {
    final Bundle bundleParam = new Bundle();
    bundleParam.putString(PRICE, mInAppPrice.toString());
    bundleParam.putString(CURRENCY, mInAppCurrency);
    // The logger is rebuilt if it is null, so this event still fires when init never created one.
    if (mEventsLogger == null) {
      mEventsLogger = AppEventsLogger.newLogger(activity);
    }
    mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, bundleParam);
  }

  private void logAppsFlyerEvent(TransactionDetails details) {
    double playStoreCommision = mInAppPrice * 0.70;
    Map<String, Object> eventValues = new HashMap<>();
    eventValues.put("af_content_type", "subscription");
    // AppsFlyer receives the revenue as a string. The id, order and time fields are added only
    // when they are non-null.
    eventValues.put("af_revenue", Double.toString(playStoreCommision));
    eventValues.put("af_currency", mInAppCurrency);
    if (details.purchaseInfo.purchaseData.productId != null) {
      eventValues.put("af_content_id", details.purchaseInfo.purchaseData.productId);
    }
    if (details.purchaseInfo.purchaseData.orderId != null) {
      eventValues.put("af_receipt_id", details.purchaseInfo.purchaseData.orderId);
    }
    if (details.purchaseInfo.purchaseData.purchaseTime != null) {
      eventValues.put("af_date_a", details.purchaseInfo.purchaseData.purchaseTime);
    }
    AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase",
      eventValues);
  }

  private void setupProducts() {
    String productids = null;
    HashMap<String, String> productIDMap = AZB.GetProductIds();
    // The list is built only while mProducts is empty, so calling init again adds no duplicates.
    if (mProducts.size() == 0) {

      if (productIDMap != null) {
        productids = productIDMap.get("productIds");

        // The remote value is a comma-separated list, and only its first two entries are kept. For
        // example, "a,b,c" gives a and b, and "a" gives just a.
        String productsId[] = productids.split(",");

        if (productsId.length > 1) {
          mProducts.add(productsId[0]);
          mProducts.add(productsId[1]);
        } else {
          mProducts.add(productsId[0]);
        }

      } else {
        // These two built-in ids are used when no remote product map is available.
        mProducts.add("com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d");
        mProducts.add("com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d");
      }
    }
  }

  public void release() {
    // Each step checks for null first, so a second call does nothing.
    if (activity != null) {
      activity.getLifecycle().removeObserver(cleanupLifecycleObserver);
    }
    activity = null;

    if (mBillingProcessor != null) {
      mBillingProcessor.release();
      mBillingProcessor = null;
    }
  }

  private void restartActivity() {
    if (activity != null) {
      activity.finish();
      activity.overridePendingTransition(0, 0);
      activity.startActivity(activity.getIntent());
      activity.overridePendingTransition(0, 0);
    }
  }

  /**
   * Ties release to the activity's ON_DESTROY, so the billing processor is released together with
   * the activity.
   */
  private class CleanupLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cleanup() {
      release();
    }

  }

}
