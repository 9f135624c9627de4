package com.tellalio.android.argus.payments

/** The subscription product ids the app offers. */
interface AppProductsProvider {
    fun provide(): List<String>
}
