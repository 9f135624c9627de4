package com.tellalio.android.argus.medicines

import com.tellalio.android.argus.addmulticheckin.request.AddMedicineRequestPost
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import java.io.InputStream

/** The user's medicines (glucose items) on the server. */
interface MedicineService {
    fun requestAddMedicine(medicine: Medicine): Completable
    fun requestUpdateMedicine(medicine: Medicine): Completable
    fun requestMedicines(): Single<List<Medicine>>

    class Default : MedicineService {
        override fun requestAddMedicine(medicine: Medicine): Completable =
            Completable.fromAction { API.getInstance().callRequest(AddMedicineRequestPost(medicine)) }.ioCompletable()

        override fun requestUpdateMedicine(medicine: Medicine): Completable =
            Completable.fromAction { API.getInstance().callRequest(UpdateMedicineRequest(medicine)) }.ioCompletable()

        override fun requestMedicines(): Single<List<Medicine>> =
            Single.fromCallable { API.getInstance().callRequest(MedicinesRequest()) }.ioSingle()
    }

    /** PUT v2/glucose/items/{id} with the medicine as the "json" parameter. */
    class UpdateMedicineRequest(private val medicine: Medicine) : AbstractAPIRequest<Unit>("PUT") {
        override fun getEncodedPath() = formatURLEncoded("v2/glucose/items/%s", medicine.id)

        override fun getHttpParameters() = mapOf("json" to sharedObjectMapper.writeValueAsString(medicine))

        override fun parseResponse(inputStream: InputStream) {
            try {
                ensureNotErrorOrThrowException(sharedObjectMapper.readTree(inputStream))
            } catch (e: IOException) {
                throw APIException(e)
            }
        }
    }

    /** GET v2/glucose/items, read with the fields of the medicine forms. */
    class MedicinesRequest : AbstractAPIRequest<List<Medicine>>("GET") {
        override fun getEncodedPath() = "v2/glucose/items"

        override fun parseResponse(inputStream: InputStream): List<Medicine> {
            try {
                val node = sharedObjectMapper.readTree(inputStream)
                ensureNotErrorOrThrowException(node)
                return node.path("data").map { sharedObjectMapper.treeToValue(it, Medicine::class.java) }
            } catch (e: IOException) {
                throw APIException(e)
            }
        }
    }
}
