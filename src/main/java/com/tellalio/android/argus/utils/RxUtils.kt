package com.tellalio.android.argus.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.tellalio.android.argus.common.Loadable
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Rx helpers shared by the screens: where work runs, a loading indicator while it runs, and what
 * happens to an error nobody else handles.
 */

private const val LOG_TAG = "RxUtils"

/** Logs an error that the subscriber does not handle otherwise; passed as an error consumer. */
val logOnError: (Throwable) -> Unit = { error -> Log.e(LOG_TAG, "Unhandled error", error) }

/** Logs the error and shows the message to the user. */
fun toastOnError(error: Throwable, context: Context, @StringRes messageRes: Int) {
    logOnError(error)
    ToastUtils.makeErrorToast(context, context.getString(messageRes), Toast.LENGTH_LONG).show()
}

/** A string of the app's resources, for code that holds no context. */
fun getString(@StringRes id: Int): String = ApplicationContextProvider.getApplicationContext().getString(id)

/** Runs on the io scheduler and delivers on the main thread. */
fun <T> Single<T>.ioSingle(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.ioCompletable(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Runs on the computation scheduler and delivers on the main thread. */
fun Completable.computingCompletable(): Completable =
    subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())

@JvmName("computingCompletableOf")
fun computingCompletable(completable: Completable): Completable = completable.computingCompletable()

/** Shows the loader from subscription until the result or error arrives (or disposal). */
fun <T> Single<T>.withLoading(loadable: Loadable): Single<T> =
    doOnSubscribe { loadable.setLoadingVisible(true) }.doFinally { loadable.setLoadingVisible(false) }

fun Completable.withLoading(loadable: Loadable): Completable =
    doOnSubscribe { loadable.setLoadingVisible(true) }.doFinally { loadable.setLoadingVisible(false) }
