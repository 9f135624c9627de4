package com.tellalio.android.argus.db

/**
 * A local store of objects that tells its listeners about changes.
 */
interface ObjectDatabase {

    interface OnObjectDatabaseChangeListener<T> {
        fun onObjectsAdded(newObjects: MutableList<T>)

        fun onObjectsChanged(changedObjects: MutableList<T>)

        fun onObjectsRemoved(removedObjects: MutableList<T>)
    }
}
