/*
 * Drives the onboarding screen where the user enters body weight. onCreate subscribes to the user
 * stream on the main thread, caching the profile and units and filling the view. onNextClick
 * validates the text, stores the weight in the profile (pounds converted to SI), mirrors it into
 * shared preferences, pushes the profile to the repository and moves on. onUnitChanged converts
 * the shown value when the unit toggle changes. The profile must have arrived before either click
 * handler runs, and after onDestroy every method that uses view or context fails on !!.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.NumberFormat

class ActualWeightPresenter(private var context: Context?,
                            private var view: ActualWeightContract.View?,
                            private val numberFormat: NumberFormat,
                            private val sharedPreferences: SharedPreferences) : ActualWeightContract.Presenter {

    private val disposable = CompositeDisposable()
    private var userProfile: UserProfile? = null
    private var unitsType: UnitsType? = null
    override fun onCreate() {
        disposable.add(TestProfileRepositoryImpl.user.observeOn(AndroidSchedulers.mainThread()).subscribe { profile: UserProfile? ->

            userProfile = profile
            // Falls back to UnitsType.DEFAULT when the profile or its units are null.
            unitsType = if (userProfile != null && userProfile!!.units != null) userProfile!!.units else UnitsType.DEFAULT
            view!!.setWeightValue(userProfile!!)
            view!!.updateRadioButtons(unitsType!!)
            view!!.initBackArrow()
        }
        )
    }

    override fun onNextClick(weightValue: String, isKGSelected: Boolean) {
        // Only an empty string, "." and "0" are rejected here; other text goes on to parsing,
        // whose result is force-unwrapped.
        if (weightValue.isEmpty()) {
            view!!.showAlertDialog(context!!.getString(R.string.confirm_body_weight))
        } else if (weightValue.equals(".", ignoreCase = true) || weightValue.equals("0", ignoreCase = true)) {
            view!!.showAlertDialog("Enter Valid Weight.")

        } else {
            if (isKGSelected) {
                unitsType = UnitsType.METRIC
                // The input is parsed, formatted with numberFormat and parsed again; if
                // numberFormat kept two fraction digits, "70.456" would become "70.46" and then
                // 70.46.
                val weight = DateUtils.tryParseFloat(numberFormat.format(DateUtils.tryParseFloat(weightValue.trim { it <= ' ' })!!).toString())!!
                userProfile!!.weight = weight.toDouble()
                userProfile!!.units = UnitsType.METRIC
            } else {
                unitsType = UnitsType.IMPERIAL
                val converterValue = getSIConvertedValue(weightValue)
                userProfile!!.weight = converterValue
                userProfile!!.units = UnitsType.IMPERIAL

            }
            // Both branches leave the weight in the profile's stored unit (kilograms as typed, or
            // pounds converted to SI), so the preference always holds that value as a Float.
            sharedPreferences.edit().putFloat("USERS_ACTUAL_WEIGHT", userProfile!!.weight!!.toFloat()).apply()
            TestProfileRepositoryImpl.updateUser(userProfile!!)
            view!!.callNextIntent(unitsType!!)
        }
    }

    /**
     * Applies the same parse, format and parse round trip, then treats the number as pounds and
     * converts it to SI.
     */
    private fun getSIConvertedValue(weightValue: String): Double {
        val weight = DateUtils.tryParseFloat(numberFormat.format(DateUtils.tryParseFloat(weightValue.trim { it <= ' ' })!!).toString())!!
        val converterValue = PoundUnitsConverter().convertToSIUnits(weight)
        return converterValue
    }

    /**
     * The parameter shadows the field, so the cached unitsType is not changed here; a non-metric
     * choice reads the text as SI and converts it to pounds, while metric reads it as pounds and
     * converts it to SI.
     */
    override fun onUnitChanged(unitsType: UnitsType, weightValue: String) {
        if (unitsType !== UnitsType.METRIC) {
            // The two colour ids swap places between the branches.
            view!!.setRadioButtonColor(R.color.light_grey_color, R.color.label_color)
            if (weightValue.isEmpty()) {
                return
            }
            val weight = DateUtils.tryParseFloat(numberFormat.format(DateUtils.tryParseFloat(weightValue.trim { it <= ' ' })!!).toString())!!
            // Whichever branch is taken, the result is convertFromSIUnits(weight), but userProfile
            // must still be non-null.
            val updatedValue: Double = if (userProfile!!.weight != null) if (userProfile!!.weight!! - weight > 1) PoundUnitsConverter()
                    .convertFromSIUnits(weight) else PoundUnitsConverter().convertFromSIUnits(weight) else PoundUnitsConverter().convertFromSIUnits(weight)
            view!!.updateWeightValue(updatedValue, unitsType)

        } else {
            view!!.setRadioButtonColor(R.color.label_color, R.color.light_grey_color)
            if (weightValue.isEmpty()) {
                return
            }
            val updateValue = getSIConvertedValue(weightValue)
            view!!.updateWeightValue(updateValue, unitsType)

        }
    }

    /**
     * Forces the soft keyboard open and sets the radio listener up again on every resume.
     */
    override fun onResume() {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        view!!.setupRadioCheckedListener()
    }

    override fun onDestroy() {
        // clear() disposes the profile subscription but leaves the container usable, so onCreate
        // could subscribe again.
        disposable.clear()
        view = null
        context = null
    }

}
