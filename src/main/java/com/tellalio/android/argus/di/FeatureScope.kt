package com.tellalio.android.argus.di

import javax.inject.Scope

/**
 * Marks scope where a single feature's dependencies live
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FeatureScope
