package com.tellalio.android.argus.exercises;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "com.tellalio.android.argus.exercises";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "heartRatePaid";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String API_CREATE_WORKOUT_PLAN_SCHEDULE = "/v2/data/scheduled_workouts/";
    public static final String API_CUSTOM_EXERCISES = "/v2/data/custom_exercises";
    public static final String API_CUSTOM_WORKOUTS = "/v2/data/custom_workouts";
    public static final String API_WORKOUT_PLAN_BASE = "http://static.app.example";
    public static final String API_WORKOUT_PLAN_SCHEDULE = "/v2/data/scheduled_workouts/%s";
    public static final String API_WORKOUT_PLAN_TYPE = "assets/fb/workout_plans_json/%s.json";
    public static final String APP_KEY = "ihr";
    public static final String FITNESS_THUMB_PATH = "http://static.app.example/fb_app_images/fitness_img_v5.0/thumbs/thumb-";
    public static final String IMAGES_FILE_PATH = "http://static.app.example/fb_app_images/fitness_img_v5.0/";
    public static final String LIBRARY_PACKAGE_NAME = "com.tellalio.android.argus.exercises";
    public static final String PACKAGE_NAME = "com.tellalio.instantheartrate.full";
    public static final String WORKOUT_THUMB_PATH = "http://static.app.example/fb_app_images/fitness_img_v5.0/workout_icons/";
}
