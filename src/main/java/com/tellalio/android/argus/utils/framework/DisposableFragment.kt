package com.tellalio.android.argus.utils.framework

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A fragment that disposes the subscriptions handed to it when it detaches from its activity, or,
 * for those handed to [disposeOnDestroyView], when its view is destroyed.
 */
open class DisposableFragment : Fragment() {

    private val disposables = CompositeDisposable()
    private val viewDisposables = CompositeDisposable()

    fun disposeOnDetach(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("addDisposeOnDetach")
    fun Disposable.disposeOnDetach() {
        disposables.add(this)
    }

    fun Disposable.disposeOnDestroyView() {
        viewDisposables.add(this)
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        disposables.clear()
        super.onDetach()
    }
}
