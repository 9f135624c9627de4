package com.tellalio.android.argus.api

/** An error the server answered with: its code (e.g. INVALID_CODE) and, for PURCHASE_NEEDED, the product to buy. */
class APIServerException(val detailMessage: String?, val productId: String = "") : APIException(detailMessage)
