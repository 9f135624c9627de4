package com.tellalio.android.argus.ads

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.framework.DisposableActivity

/** Binds a screen to its PaymentViewModel: billing for the activity, its loader for the purchase. */
class PaymentViewModelUiSetup(
    private val paymentViewModel: PaymentViewModel,
    private val activity: DisposableActivity,
    private val loadable: Loadable,
    private val lifecycleOwner: LifecycleOwner
) {
    fun setup() {
        loadable.setLoadingVisible(false)
        paymentViewModel.initPayment(activity)
        paymentViewModel.loading.observe(lifecycleOwner, Observer { loadable.setLoadingVisible(it) })
    }
}
