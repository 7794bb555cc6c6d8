/*
 * Rx glue for API calls: work runs on the io scheduler, results arrive on the main thread, and
 * disposal is tied to a lifecycle.
 */
package com.yzf.common.open

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.fenretix.sdk.wepay.net.bean.ResponseData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object RxHelper {
    @JvmStatic
    fun <T> applyList(observable: Observable<T>): Observable<T> =
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun applyResult(observable: Observable<ResponseData>): Observable<ResponseData> = applyList(observable.map {
        // Only resultCode 1 passes. Any other code becomes an error carrying resultMsg; for
        // example, code 0 with message "busy" reaches onError as IllegalStateException("busy").
        if (it.resultCode != 1) throw IllegalStateException(it.resultMsg)
        it
    })
}

object RXJavaLifecycle {
    @JvmStatic
    fun bind(disposable: Disposable, owner: LifecycleOwner) = owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) disposable.dispose()
    })
}
