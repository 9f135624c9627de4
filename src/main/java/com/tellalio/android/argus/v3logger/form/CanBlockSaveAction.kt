package com.tellalio.android.argus.v3logger.form

/**
 * By default nothing blocks saving and the blocked notice is ignored.
 */
interface CanBlockSaveAction {

    /**
     * @return true if the field value blocks the save action
     */
    fun blocksSaveAction(): Boolean {
        return false
    }

    /**
     * Reports save action blocking
     */
    fun onSaveActionBlocked() {

    }

}
