/*
 * Picks which upsell screen to open from stored preference flags and remote last-chance settings.
 * The starter kit opens once during optional onboarding. After that, when the last-chance flag is
 * set, either the premium purchase screen or the countdown screen opens, chosen by screenToOpen,
 * and no more often than every N days. All state lives in the SharedPreferences passed in by the
 * caller.
 */
package com.tellalio.android.instantheartrate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;

import java.util.Date;
import java.util.HashMap;

public class ShowPremiumStarterScreenHelper {
    private static final String PREF_PREMIUM_KIT = "PREMIUM_KIT";
    private static String LASTCHANCE_FIRSTTIME = "LAST_CHANCE_FIRST_TIME";
    private static String STARTDATE = "START_DATE";
    private static String DAYSCOUNT = "DAYS_COUNT";
    private static String DAYCOUNT = "day-count";
    private static String PREMIUM = "premium";
    private static String LASTCHANCE = "lastchance";


    public static void showStarterKit(Context context, boolean optionalOnboarding, boolean needToBuyPremium, String screenToOpen, SharedPreferences mPreferences, boolean isBannerClicked) {
        // The starter kit needs four things: its flag is still unset, onboarding is optional, no
        // banner was clicked and premium doesn't need to be bought. The flag is set before the kit
        // opens, so later calls go on to the last-chance branch.
        if (mPreferences.getBoolean(PREF_PREMIUM_KIT, false) == false && optionalOnboarding && isBannerClicked == false && needToBuyPremium == false) {
            mPreferences.edit().putBoolean(PREF_PREMIUM_KIT, true).apply();
            CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger(context);
            cleverTapEventsLogger.logEvent("Onboarding - Starter Kit Open");
            UpgradeStarterKitActivity.start(context);
        } else if (mPreferences.getBoolean(LASTCHANCE_FIRSTTIME, false)) {
            HashMap<String, Object> lastChanceData = AZB.getLastChanceData();
            // Three days is the default wait, used unless the remote data holds both keys.
            // parseInt throws NumberFormatException if the day-count value isn't integer text.
            int lastChanceDayCount = 3;
            if (lastChanceData != null && lastChanceData.containsKey("onboarding-last-chance") && lastChanceData.containsKey(DAYCOUNT)) {
                lastChanceDayCount = Integer.parseInt(lastChanceData.get(DAYCOUNT).toString());
            }
            // Holds the day value from the last time a screen opened, or 0 if none was stored. For
            // example, with a last value of 100 and a wait of 3, day 103 opens a screen and stores
            // 103, while day 102 does nothing.
            long lastOpenDate = mPreferences.getLong(DAYSCOUNT, 0);

            if ((lastOpenDate + lastChanceDayCount) <= CaloriesManager.countTimeStampInDays(new Date().getTime(), null)) {
                // The day is stored before screenToOpen is checked, so a null or unmatched value
                // still uses up the interval without opening anything.
                mPreferences.edit().putLong(DAYSCOUNT, CaloriesManager.countTimeStampInDays(new Date().getTime(), null)).apply();

                if (screenToOpen != null) {
                    if (screenToOpen.equalsIgnoreCase(PREMIUM)) {
                        context.startActivity(new Intent(context, PremiumPurchaseActivity.class));
                    } else if (screenToOpen.equalsIgnoreCase(LASTCHANCE)) {
                        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger(context);
                        cleverTapEventsLogger.logOnBoardingLastChanceOpen("Onboarding - Countdown");
                        context.startActivity(new Intent(context, LastChanceCounterActivity.class));
                    }
                }
            }
        }
    }

}
