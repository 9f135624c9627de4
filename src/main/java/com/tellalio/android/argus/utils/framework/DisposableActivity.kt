package com.tellalio.android.argus.utils.framework

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * An activity that disposes the subscriptions handed to it when it is destroyed.
 */
open class DisposableActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    fun disposeOnDestroy(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("addDisposeOnDestroy")
    fun Disposable.disposeOnDestroy() {
        disposables.add(this)
    }

    /** Runs [action] when the activity is destroyed. */
    fun registerDetachAction(action: () -> Unit) {
        disposables.add(Disposables.fromAction(action))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
