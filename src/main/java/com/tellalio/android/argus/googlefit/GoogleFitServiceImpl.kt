/*
 * Connects the app to Google Fit, disconnects it, reports whether the link is active and writes
 * pulse, weight and calorie samples. Connecting is a two-stage gate: device runtime permissions
 * are obtained first, then the Google account is checked for Fit read/write access, and a consent
 * screen is launched if that access is missing. A stored preference flag and event-bus
 * notifications are updated only at the points where the connection is confirmed or cleared.
 * Writes go through `DataTypeIntegrator` subclasses, each of which builds a one-point `DataSet`
 * that the history client inserts, with the outcome only logged.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.tasks.Task

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class GoogleFitServiceImpl @JvmOverloads constructor(
    private val preferences: GoogleFitPreferences = GoogleFitPreferencesResolver().resolveForApp(),
    private val context: Context = AppContextProvider.getContext()
) : GoogleFitService {
    companion object {
        // Data types the app reads from and writes to Google Fit
        val INTEGRATED_TYPES = emptyList<DataType>()
            .plus(DataType.TYPE_HEART_RATE_BPM)
            .plus(DataType.TYPE_CALORIES_EXPENDED)
            .plus(DataType.AGGREGATE_HEART_RATE_SUMMARY)
            .plus(DataType.TYPE_WEIGHT)
            .plus(DataType.TYPE_CYCLING_WHEEL_RPM)
            .plus(DataType.TYPE_STEP_COUNT_CUMULATIVE)

        /**
         * Each integrated type is registered twice, once for write and once for read, so the six
         * types give twelve entries. It must stay declared after `INTEGRATED_TYPES`, because
         * companion initializers run in order and an earlier one would read an uninitialized list.
         */
        val FITNESS_OPTIONS: FitnessOptions = createFitnessOptions()
        private fun createFitnessOptions() =
            FitnessOptions.builder().apply {
                INTEGRATED_TYPES.forEach { dataType ->
                    addDataType(dataType, FitnessOptions.ACCESS_WRITE)
                    addDataType(dataType, FitnessOptions.ACCESS_READ)
                }
            }.build()

        /**
         * These are device runtime permissions, separate from the Google account access described
         * by `FITNESS_OPTIONS`; `isIntegrationEnabled` needs both.
         */
        private val PERMISSIONS: Permissions = Permissions.Preset.FIT_DATA
        @JvmStatic
        val LOG_TAG = "GoogleFitServiceImpl"
        /**
         * Request code handed to `GoogleSignIn.requestPermissions`; the consent result comes back
         * to the hosting screen's activity-result callback under this code.
         */
        val GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION = 1
    }

    /**
     * The work runs again on every subscription. The stream emits `CONNECTED` or
     * `AUTHORIZATION_FAILURE`, emits nothing while the account consent screen is shown, and never
     * calls `onComplete`.
     */
    override fun enableIntegration(activity: Activity): Observable<GoogleFitConnectionEvent> {
        return Observable.create { emitter: ObservableEmitter<GoogleFitConnectionEvent> ->
            val onSuccess = createIntegrationSuccessCallback(activity, emitter)
            val onFailure = createOnFailure(emitter)
            val handler = PermissionsHandler.withContextOf(activity)
            tryToObtainPermissions(handler, onSuccess, onFailure)
        }
    }

    /**
     * Mirrors the Activity overload, but the permission handler and any consent screen are tied to
     * the fragment.
     */
    override fun enableIntegration(fragment: Fragment): Observable<GoogleFitConnectionEvent> {
        return Observable.create { emitter: ObservableEmitter<GoogleFitConnectionEvent> ->
            val onSuccess = createIntegrationSuccessCallback(fragment, emitter)
            val onFailure = createOnFailure(emitter)
            val handler = PermissionsHandler.withContextOf(fragment)
            tryToObtainPermissions(handler, onSuccess, onFailure)
        }
    }

    /**
     * Local state is cleared only after Fit confirms `disableFit`. A failure or a cancellation
     * reaches the subscriber as an error, and the preference flag stays as it was.
     */
    override fun disableIntegration(context: Context): Completable =
        Completable.create { emitter: CompletableEmitter ->
            val signInAccount = getSignInAccount()
            Log.d(LOG_TAG, "Disabling integration...")
            if (signInAccount != null) {
                Fitness.getConfigClient(context, signInAccount)
                    .disableFit()
                    .apply {
                        addOnSuccessListener {
                            onGoogleFitDisconnected()
                            emitter.onComplete()
                        }
                        addOnFailureListener { ex: Exception -> emitter.onError(ex) }
                        addOnCanceledListener {
                            emitter.onError(RuntimeException("Google Fit disconnection canceled"))
                        }
                    }
            } else {
                // With no account signed in there is nothing to disconnect on Fit's side.
                onGoogleFitDisconnected()
                emitter.onComplete()
            }
        }

    /**
     * All four conditions must hold. For example, if the flag is still true but the user has since
     * revoked a device permission, the result is false. Every check is evaluated even when an
     * earlier one is already false, so the log shows all of them.
     */
    override fun isIntegrationEnabled(): Boolean {
        val signInAccount = getSignInAccount()
        val signInAccountNotNull = signInAccount != null
        val googleFitIntegrationEnabled = preferences.isGoogleFitIntegrationEnabled
        val hasPermissions = checkHasGoogleSignInPermissions(signInAccount)
        val hasDevicePermissions = checkHasDevicePermissions()
        val result =
            googleFitIntegrationEnabled && signInAccountNotNull && hasPermissions && hasDevicePermissions
        Log.d(
            LOG_TAG, "is integration enabled=" + result +
                "  data: signInAccountNotNull=" + signInAccountNotNull +
                " googleFitIntegrationEnabled=" + googleFitIntegrationEnabled +
                " hasPermissions=" + hasPermissions +
                " hasDevicePermissions=" + hasDevicePermissions
        )
        return result
    }

    private fun checkHasDevicePermissions(): Boolean {
        return PermissionsHandler.hasPermissionsAlready(PERMISSIONS, context)
    }

    /**
     * Success and failure are reported only through the two callbacks, which turn the outcome into
     * stream events.
     */
    private fun tryToObtainPermissions(
        handler: PermissionsHandler,
        onSuccess: IfGrantedThen,
        onFailure: IfNotGrantedThen
    ) {
        handler.tryToObtain(
            PERMISSIONS, PERMISSIONS.behavingAsUsual(),
            onSuccess, onFailure
        )
    }

    /**
     * A refusal is sent as a normal event instead of an error, so the subscription stays open
     * after it.
     */
    private fun createOnFailure(emitter: ObservableEmitter<GoogleFitConnectionEvent>) =
        IfNotGrantedThen {
            Log.d(LOG_TAG, "IfNotGranted")
            emitter.onNext(GoogleFitConnectionEvent.AUTHORIZATION_FAILURE)
        }

    /**
     * Runs once device permissions are granted. If the signed-in account lacks any of the twelve
     * Fit entries, the consent screen is launched and no event is emitted here; otherwise the
     * connection is finalized at once.
     */
    private fun createIntegrationSuccessCallback(
        activity: Activity,
        emitter: ObservableEmitter<GoogleFitConnectionEvent>
    ) = IfGrantedThen {
        val checkHasPermissions = checkHasGoogleSignInPermissions(getSignInAccount())
        Log.d(LOG_TAG, "IfGrantedThen checkHasPermissions=$checkHasPermissions")
        if (!checkHasPermissions) {
            requestPermissions(activity)
        } else {
            onGoogleFitConnected(emitter)
        }
    }

    /**
     * Fragment twin of the callback above; keep the two in step when the gating changes.
     */
    private fun createIntegrationSuccessCallback(
        fragment: Fragment,
        emitter: ObservableEmitter<GoogleFitConnectionEvent>
    ) = IfGrantedThen {
        val checkHasPermissions = checkHasGoogleSignInPermissions(getSignInAccount())
        Log.d(LOG_TAG, "IfGrantedThen checkHasPermissions=$checkHasPermissions")
        if (!checkHasPermissions) {
            requestPermissions(fragment)
        } else {
            onGoogleFitConnected(emitter)
        }
    }

    /**
     * The current last-signed-in account is read again here, and the consent screen asks for the
     * full `FITNESS_OPTIONS` set.
     */
    private fun requestPermissions(activity: Activity) {
        Log.d(LOG_TAG, "Requesting permissions")
        GoogleSignIn.requestPermissions(
            activity,
            GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION,
            getSignInAccount(),
            FITNESS_OPTIONS
        )
    }

    private fun requestPermissions(fragment: Fragment) {
        Log.d(LOG_TAG, "Requesting permissions")
        GoogleSignIn.requestPermissions(
            fragment,
            GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION,
            getSignInAccount(),
            FITNESS_OPTIONS
        )
    }

    /**
     * The flag is set before emitting, so a subscriber that calls `isIntegrationEnabled` from
     * `onNext` already sees it as enabled.
     */
    private fun onGoogleFitConnected(emitter: ObservableEmitter<GoogleFitConnectionEvent>) {
        preferences.isGoogleFitIntegrationEnabled = true
        Log.d(LOG_TAG, "Google Fit connected")
        emitter.onNext(GoogleFitConnectionEvent.CONNECTED)
        TellalioEventBus.GoogleFit.enabled(context)
    }

    /**
     * Public, and used by both branches of `disableIntegration`; it clears the flag and broadcasts
     * the disabled event without contacting Fit.
     */
    fun onGoogleFitDisconnected() {
        Log.d(LOG_TAG, "Google Fit disconnected successfully")
        preferences.isGoogleFitIntegrationEnabled = false
        TellalioEventBus.GoogleFit.disabled(context)
    }

    /**
     * The check passes only if the account holds every read and write entry in `FITNESS_OPTIONS`.
     */
    private fun checkHasGoogleSignInPermissions(signInAccount: GoogleSignInAccount?) =
        GoogleSignIn.hasPermissions(signInAccount, FITNESS_OPTIONS)

    /**
     * Fire-and-forget writes: the caller learns nothing about whether the insert succeeded, and
     * the only synchronous failure is the not-signed-in exception from `store`.
     */
    override fun storePulse(timestamp: Long, pulse: Float) {
        store(PulseIntegrator(context, timestamp), "pulse", pulse)
    }

    override fun storeWeight(timestamp: Long, weight: Float) {
        store(WeightIntegrator(context, timestamp), "weight", weight)
    }

    override fun storeCalories(timestamp: Long, calories: Float) {
        store(CaloriesIntegrator(context, timestamp), "calories", calories)
    }

    /**
     * `what` becomes part of the stream name of the data source. With no last signed-in account,
     * this throws instead of queuing the sample.
     */
    private fun store(dataTypeIntegrator: DataTypeIntegrator, what: String, value: Float) {
        val signInAccount = getSignInAccount()
        if (signInAccount != null) {
            val storeRequest = Fitness.getHistoryClient(context, signInAccount)
                .insertData(dataTypeIntegrator.createDataSet(value, what))
            applyStoringListeners(storeRequest, dataTypeIntegrator)
        } else {
            throw RuntimeException("Not signed in!")
        }
    }

    override fun getSignInAccount(): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    /**
     * Insert outcomes are only logged under the data type's name. Nothing is retried or passed
     * back to the caller.
     */
    private fun applyStoringListeners(
        response: Task<Void?>,
        dataTypeIntegrator: DataTypeIntegrator
    ) {
        val name = dataTypeIntegrator.dataType.name
        response
            .addOnSuccessListener { Log.d(LOG_TAG, "Successfully inserted $name") }
            .addOnFailureListener { ex: Exception ->
                Log.d(LOG_TAG, "Failed to insert " + ex.localizedMessage + " of type " + name)
            }
            .addOnCompleteListener { Log.d(LOG_TAG, "Completed inserting $name") }
    }

    /**
     * Writes one BPM sample at the instant `timestamp`, read as epoch milliseconds.
     */
    private class PulseIntegrator(context: Context, val timestamp: Long) :
        DataTypeIntegrator(context, DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM) {
        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setField(field, value.toFloat())
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Same pattern as pulse: one weight value at a single instant.
     */
    private class WeightIntegrator(context: Context, val timestamp: Long) :
        DataTypeIntegrator(context, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT) {
        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setField(field, value.toFloat())
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Besides the instant, the point spans a fixed 10-second window. For example, `timestamp`
     * 60_000 gives the interval 50_000 to 60_000 ms.
     */
    private class CaloriesIntegrator(context: Context, val timestamp: Long) :
        DataTypeIntegrator(context, DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES) {
        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setField(field, value.toFloat())
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                // Calories are reported over the ten seconds before the timestamp
                setTimeInterval(timestamp - 10_000, timestamp, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Marks an activity segment as walking at `timestamp`. The duration field passed to the base
     * class is not set by this builder.
     */
    private class WalkingSegmentIntegrator(context: Context, val timestamp: Long) :
        DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_DURATION) {
        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.WALKING)
            }
        }
    }

    /**
     * Same as the walking segment, but the activity is set to biking.
     */
    private class CyclingSegmentIntegrator(context: Context, val timestamp: Long) :
        DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_DURATION) {
        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.BIKING)
            }
        }
    }

    /**
     * Same segment shape, with the activity set to weightlifting; the base class is given the
     * repetitions field.
     */
    private class WorkoutActivitySegmentIntegrator(context: Context, val timestamp: Long) :
        DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_REPETITIONS) {
        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.WEIGHTLIFTING)
            }
        }
    }

    /**
     * A template for one-sample writes. `createDataSet` fixes the order (build the source, ask the
     * subclass hook for the point, wrap it in a set), and subclasses change only the point through
     * `createDataPointBuilder`.
     */
    abstract class DataTypeIntegrator(
        protected val context: Context,
        internal val dataType: DataType,
        protected val field: Field,
        additionalDataTypes: List<DataType> = emptyList()
    ) {
        /**
         * Holds the primary type first, followed by any additional types in the order given.
         */
        private val dataTypes = ArrayList<DataType>().apply {
            add(dataType)
            addAll(additionalDataTypes)
        }.toList()

        /**
         * The `Float` value is passed on as a `Number`, so each subclass decides how to convert
         * it. Every call produces a new data source and a set holding exactly one point.
         */
        fun createDataSet(value: Float, name: String): DataSet {
            val dataSource = buildDataSource(name).build()
            val dataSet = DataSet.builder(dataSource)
            val sampleDataPoint = createDataPointBuilder(dataSource, value).build()
            dataSet.add(sampleDataPoint)
            return dataSet.build()
        }

        /**
         * The stream name embeds `name`, so pulse, weight and calories each get their own raw
         * stream, for example "ihr pulse", tagged with this app's package and the local device.
         */
        protected open fun buildDataSource(name: String) =
            DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(dataType)
                .setDevice(Device.getLocalDevice(context))
                .setType(DataSource.TYPE_RAW)
                .setStreamName("ihr $name")

        /**
         * The base builder carries no field values or times. Subclasses must add the timestamp and
         * any value they need.
         */
        protected open fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return DataPoint.builder(dataSource)
        }
    }
}
