package com.tellalio.android.argus.utils.framework

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A view model that disposes the subscriptions handed to it when it is cleared.
 */
open class DisposableViewModel(application: Application) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    fun disposeOnDetach(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("addDisposeOnDetach")
    fun Disposable.disposeOnDetach() {
        disposables.add(this)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
