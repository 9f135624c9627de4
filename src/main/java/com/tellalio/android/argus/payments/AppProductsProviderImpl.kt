/*
 * Builds the list of product identifiers to offer. It takes at most the first two comma-separated
 * entries of the "productIds" value returned by AZB.GetProductIds(). When that call returns null,
 * two fixed identifiers are used instead.
 */
package com.tellalio.android.argus.payments

import com.tellalio.android.argus.utils.AZB

class AppProductsProviderImpl : AppProductsProvider {
    override fun provide(): List<String> {

        val productList: MutableList<String> = mutableListOf()

        val azbValues = AZB.GetProductIds()

        if (productList.size == 0) {
            if (azbValues != null) {
                val split = azbValues["productIds"]!!
                    .split(",")
                // For example, "a,b,c" yields [a, b] and "a" yields [a]; entries past the second
                // are dropped.
                if (split.size > 1) {

                    productList.add(split.get(0))
                    productList.add(split[1])

                } else productList.add(split.get(0))

            } else {
                productList.add("com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d")
                productList.add("com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d")
            }
        }

        return productList.toList()
    }
}
