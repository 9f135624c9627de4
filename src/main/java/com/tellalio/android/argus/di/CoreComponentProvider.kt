package com.tellalio.android.argus.di

/**
 * Marks that implementer gives access to the core component
 */
interface CoreComponentProvider {
    /**
     * Returns the CoreComponent; whether the same instance is reused is up to the implementer.
     */
    fun provideCoreComponent(): CoreComponent
}
