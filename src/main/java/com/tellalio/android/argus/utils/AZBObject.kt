/*
 * Open base class that keeps the string-keyed map of nullable values it is constructed with.
 */
package com.tellalio.android.argus.utils

open class AZBObject(hashMap: HashMap<String, Any?>) {
    lateinit var hashMap: HashMap<String, Any?>

    init {
        this.hashMap = hashMap
    }
}
