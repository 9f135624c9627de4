package com.tellalio.android.argus.main_menu

/** The pages of the main screen that other screens switch to. */
interface MainViewPagerContainer {
    fun switchToInstantHeartRateMainFragment()
    fun switchToPlanTab()
    fun getCurrentViewPagerItem(): Int
    fun isViewPagerInitialized(): Boolean
}
