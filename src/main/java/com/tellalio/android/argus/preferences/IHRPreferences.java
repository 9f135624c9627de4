/*
 * Declares reads and writes of the heart rate app's stored state: boolean flags for screens,
 * popups and purchases, plus the user id, gender, birth date and the plan's completed items for
 * today. Some values have only a getter here.
 */
package com.tellalio.android.argus.preferences;

/** The heart rate app's stored flags and values about the user's progress through its screens. */
public interface IHRPreferences {
    boolean isOnLaunch();
    void setOnLaunch(boolean onLaunch);

    boolean isFirstLaunch();
    void setIsFirstLaunch(boolean firstLaunch);

    /**
     * Read-only in this interface, like the two measurement flags and isProgramDialog.
     */
    boolean isSelectedProgram();

    boolean isActivateAccount();
    void setActivateAccount(boolean activateAccount);

    boolean isRemindMeClicked();
    void setRemindMeClicked(boolean clicked);

    boolean isPremiumKit();
    void setPremiumKit(boolean premiumKit);

    boolean isSignOut();
    void setSignOut(boolean signOut);

    boolean isGiftMeasurementPopup();
    void setGiftMeasurementPopup(boolean shown);

    boolean isHadTakenLimitedMeasurement();
    boolean isHadTakenFiveUnlimitedMeasurement();

    boolean isLastChanceTrialPopup();
    void setLastChanceTrialPopup(boolean shown);

    String getUserId();
    void setUserId(String userId);

    boolean isProgramDialog();

    String getGenderValue();
    void setGenderValue(String gender);

    String getDateOfBirthValue();
    void setDateOfBirthValue(String dateOfBirth);

    /**
     * The caller chooses the value returned when nothing is stored.
     */
    String getGBPlanCompletedItemsToday(String defaultValue);
}
