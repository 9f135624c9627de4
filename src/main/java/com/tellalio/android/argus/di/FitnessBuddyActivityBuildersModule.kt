/*
 * Declares an abstract Dagger module that has no bindings or provider methods.
 */
package com.tellalio.android.argus.di

import dagger.Module

@Module
abstract class FitnessBuddyActivityBuildersModule {
}
