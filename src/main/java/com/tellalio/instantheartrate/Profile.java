/*
 * Holds a user profile: gender, birth date, age and heart-rate limits. It starts from field
 * defaults: male, birth fields -1, age 30, max 190, resting 60. The constructor overlays gender
 * and the three birth fields from a private preferences file and keeps each default whose key is
 * absent.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Profile {
    // -- Values
    public static final int GENDER_UNDEFINED = -1;
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;


    // -- Properties
    private int gender = GENDER_MALE;
    /**
     * -1 marks a birth field with nothing stored. The constructor passes it as the getInt default,
     * so it survives when the key is missing.
     */
    private int birth_day = -1;
    private int birth_month = -1;
    private int birth_year = -1; // YYYY
    private int age = 30;
    private int hr_max = 190;
    private int hr_resting = 60;


    // -- Constants
    private static final String PREF = "profile_pref";
    private static final String PREF_GENDER = "profile_gender";
    private static final String PREF_BIRTH_DAY = "profile_birth_day";
    private static final String PREF_BIRTH_MONTH = "profile_birth_month";
    private static final String PREF_BIRTH_YEAR = "profile_birth_year";
    private static final String PREF_HR_MAX = "profile_hr_max";
    private static final String PREF_HR_RESTING = "profile_hr_resting";

    /**
     * Reads the preferences once; later writes to the same file are not seen by an existing
     * Profile.
     */
    public Profile(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        gender = pref.getInt(PREF_GENDER, gender);
        birth_day = pref.getInt(PREF_BIRTH_DAY, birth_day);
        birth_month = pref.getInt(PREF_BIRTH_MONTH, birth_month);
        birth_year = pref.getInt(PREF_BIRTH_YEAR, birth_year);

    }
    /**
     * Prepares the birth date and the current date; the age itself is not computed yet and 0 is returned.
     * @param day
     * @param month
     * @param year
     */
    public static int calculateAge(int day, int month, int year) {
        Calendar birth = Calendar.getInstance();
        // Calendar.set takes a zero-based month, so month 0 here is January. Hour, minute and
        // second keep the current time of day.
        birth.set(year, month, day);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        return 0;
    }
}
