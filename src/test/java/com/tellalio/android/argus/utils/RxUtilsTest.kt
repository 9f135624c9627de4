/*
 * Checks that withLoading shows the loader on subscribe and hides it after a success or an error.
 * Every setLoadingVisible call is recorded in shown.
 */
package com.tellalio.android.argus.utils

import com.tellalio.android.argus.common.Loadable
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RxUtilsTest {

    private val shown = mutableListOf<Boolean>()
    private val loadable = object : Loadable {
        override fun setLoadingVisible(visible: Boolean) {
            shown.add(visible)
        }
    }

    @Test
    fun loaderShowsWhileWorkRunsAndHidesOnResultOrError() {
        Single.just(1).withLoading(loadable).subscribe({ shown.add(it == 1) }, logOnError)
        // The order true, then true from the success handler's it == 1, then false shows that the
        // loader appears before the value arrives and hides after it.
        assertEquals(listOf(true, true, false), shown)

        shown.clear()
        Completable.error(IllegalStateException()).withLoading(loadable).subscribe({}, logOnError)
        assertEquals(listOf(true, false), shown)
    }
}
