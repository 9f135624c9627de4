package com.tellalio.android.argus.service

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** A promo or provider code the server accepted. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PromoCodeServiceResponse {
    var code: String? = null
    var productId: String? = null
}
