/*
 * Collects a promo code and validates it through the inherited validatePromoCode, adding the
 * device's GPS coordinates when location permission and a fix are available. The redeem button
 * chooses the path. When the AZB location-request flag is on, the first tap swaps the entry UI for
 * a verification message and relabels the button "Okay". The next tap asks for fine location
 * permission and then runs checkForLocation. Without that flag, the code is validated through
 * checkForLocation if permission is already held, or at once with zero coordinates.
 * checkForLocation either reuses a cached fix or registers a GPS listener whose first fix triggers
 * validation.
 */
package com.tellalio.android

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.RedeemPromoCodeActivity
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

open class ProviderCodeSetUpActivity: RedeemPromoCodeActivity(){
    /**
     * Read from the PROMO_CODE extra, false when absent, and passed unchanged to every
     * validatePromoCode call.
     */
    var postPromoCode: Boolean = false
    private var providerCodePurchase:Boolean = false
    private var providerCodeLocationRequest: Boolean = false
    /**
     * Created by initializeProgressBar before validation; each call replaces it with a new dialog.
     */
    lateinit var progressBar: ProgressDialog
    /**
     * Latest GPS fix from the listener; once set, checkForLocation validates with it directly
     * instead of waiting for a new fix.
     */
    private lateinit var loc: Location
    /**
     * Becomes true after the listener's first validation and is never reset, so later fixes only
     * update loc.
     */
    private var postLocation = false

    companion object{
        const val PROMO_CODE = "PROMO_CODE"
        fun start(context: Context, postPromoCode: Boolean) {
            val intent = Intent(context, ProviderCodeSetUpActivity::class.java)
            intent.putExtra(PROMO_CODE, postPromoCode)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_referral_code)
        val intent = intent
        if (intent != null) {
            postPromoCode = intent.getBooleanExtra(PROMO_CODE, false)
            showData()
        }
        // Read after showData wires the click listener, but before any tap can reach it.
        providerCodePurchase = AZB.getProviderCodePurchase()
        providerCodeLocationRequest = AZB.getProviderCodeLocationRequest()
    }

    override fun onResume() {
        super.onResume()
        // Refocuses the code field every time the screen returns to the foreground.
        findViewById<EditText>(R.id.editText).requestFocus()
    }


    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this)
        super.onBackPressed()
    }
    /**
     * Updates keep arriving after the first fix and overwrite loc, but only the first one
     * validates. When the GPS-disabled branch of checkForLocation registered this listener, no
     * dialog exists yet, hence the isInitialized check.
     */
    protected var mLocationManagerLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            loc  = location
            if(!postLocation){
                if (!this@ProviderCodeSetUpActivity::progressBar.isInitialized) initializeProgressBar()
                validatePromoCode(
                    findViewById<EditText>(R.id.editText).text.toString(),
                    loc.latitude,
                    loc.longitude,
                    postPromoCode,
                    providerCodePurchase,
                    true,
                    false,
                    this@ProviderCodeSetUpActivity,
                    progressBar
                )
                postLocation = true
            }
        }
        override fun onStatusChanged(s: String, i: Int, extras: Bundle) {
            // unused
        }

        override fun onProviderEnabled(s: String) {
            // unused
        }

        override fun onProviderDisabled(s: String) {
            // unused
        }
    }

    /**
     * With GPS on, the dialog is shown first, so the listener never needs to create one on this
     * branch. Validation then runs immediately if a fix is cached, otherwise on the first update.
     */
    private fun checkForLocation(){
        if (isGPSEnabled()) {
            initializeProgressBar()
            if (::loc.isInitialized) {
                validatePromoCode(
                    findViewById<EditText>(R.id.editText).text.toString(),
                    loc.latitude,
                    loc.longitude,
                    postPromoCode,
                    providerCodePurchase,
                    true,
                    false,
                    this,
                    progressBar
                )
            } else {
                val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Requests updates at most every 1000 ms with no minimum distance, delivered on
                // the calling thread's looper, which is the main thread when reached from a click.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 0f, mLocationManagerLocationListener,
                    Looper.myLooper()
                )
            }
        }else{
            // Opens location settings and still registers the listener, so a fix that arrives
            // after GPS is switched on triggers validation.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, mLocationManagerLocationListener,
                Looper.myLooper())
        }
    }

    private fun showData(){
        findViewById<EditText>(R.id.editText).imeOptions = EditorInfo.IME_ACTION_DONE
        findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            finish()
        }
        val textLength: Int = findViewById<EditText>(R.id.editText).text.length

        // Places the cursor after any text already in the field.
        findViewById<EditText>(R.id.editText).setSelection(textLength)
        KeyboardUtils.showSoftKeyboard(findViewById<EditText>(R.id.editText))
        // && binds before ||, so the Done action hides the keyboard even without a key event;
        // returning false leaves default editor handling in place.
        findViewById<EditText>(R.id.editText).setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftKeyboard(findViewById<EditText>(R.id.editText))
            }
            false
        }
        findViewById<XMLTypefaceTextView>(R.id.redeemButton).setOnClickListener {
            KeyboardUtils.hideSoftKeyboard(findViewById<EditText>(R.id.editText))
            // The label is the state marker: after hidePromoCodeUI sets it to "Okay" and hides the
            // field, the next tap goes to the permission flow instead of the code paths.
            if (findViewById<XMLTypefaceTextView>(R.id.redeemButton).text == "Okay") {
                showPermissionSystemDialog()
            } else if (findViewById<EditText>(R.id.editText).visibility == View.VISIBLE) {
                // With the flag on, the first tap only changes the UI; nothing is validated until
                // the permission flow finishes.
                if(providerCodeLocationRequest){
                    hidePromoCodeUI()
                }else if(hasPermissions()){
                    checkForLocation()
                }else{
                    // Without location permission, the code is validated at once with 0.0 for both
                    // coordinates.
                    initializeProgressBar()
                    validatePromoCode(
                        findViewById<EditText>(R.id.editText).text.toString(),
                        0.0,
                        0.0,
                        postPromoCode,
                        providerCodePurchase,
                        false,
                        false,
                        this,
                        progressBar
                    )
                }
            }
        }
    }

    private fun initializeProgressBar() {
        progressBar = ProgressDialog(this)
        // Cancelable, so the user can dismiss it with back before validation completes.
        progressBar.setCancelable(true)
        progressBar.setMessage("Validating promocode...")
        progressBar.show()
    }

    private fun hasPermissions(): Boolean{
        return PermissionsHandler.hasPermissionsAlready(Permissions.Preset.LOCATION_PERMISSION, this)
    }


    private fun hidePromoCodeUI(){
        findViewById<XMLTypefaceTextView>(R.id.referralCodeText).text = getString(R.string.verification_required)
        findViewById<XMLTypefaceTextView>(R.id.codeText).text = getString(R.string.redeem_based_on_location)
        findViewById<XMLTypefaceTextView>(R.id.redeemButton).text = "Okay"
        findViewById<EditText>(R.id.editText).visibility = View.GONE
    }

    /**
     * Reports whether the GPS provider is enabled; isGPSEnabled performs the same check.
     */
    private fun checkGpsStatus(): Boolean {
        val locationManager: LocationManager?
        var gpsStatus = false
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsStatus = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gpsStatus
    }

    private fun isGPSEnabled(): Boolean {
        var locationManager: LocationManager?
        var gpsStatus = false
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsStatus = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gpsStatus
    }

    /**
     * If permission is granted, location settings open when GPS is off, and checkForLocation runs
     * either way. If it is denied, nothing happens. Any Throwable from the permission handler is
     * logged, not rethrown.
     */
    private fun showPermissionSystemDialog() {
        try {
            PermissionsHandler.withContextOf(this)
                .tryToObtain(Permission.ACCESS_FINE_LOCATION,
                    {
                        if (!checkGpsStatus()) {
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        checkForLocation()
                    }, {
                        IfNotGrantedThen.DO_NOTHING
                    }
                )
        } catch (throwable: Throwable) {
            Log.e("LOG_TAG", "Error while receiving argus permissions broadcast!", throwable)
        }
    }
}
