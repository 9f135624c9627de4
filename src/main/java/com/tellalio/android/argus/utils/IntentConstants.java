package com.tellalio.android.argus.utils;

/** Extra names shared by the screens that start each other. */
public final class IntentConstants {

    /** The page of the home screen's view pager to show. */
    public static final String VIEW_PAGER_CURRENT_ITEM = "view_pager_current_item";

    private IntentConstants() {
    }
}
