/*
 * Onboarding screen where the user enters their current weight and picks kilograms or pounds. The
 * activity is the view for an ActualWeightContract presenter. It builds the presenter in onCreate
 * with a two-decimal number format and the "Calories_Weight" preferences. It forwards lifecycle
 * calls, next taps and radio changes to the presenter, which calls back to fill the field, set the
 * radios, show alerts or move on. onPause records this class in the same preferences, and the
 * chosen unit reaches ExpectedWeightSetupActivity as a "kg" or "lbs" extra.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.text.NumberFormat

class ActualWeightSetupActivity : BaseOnboardingActivity(), ActualWeightContract.View {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ActualWeightSetupActivity::class.java))
        }
    }

    /**
     * Both lateinit fields are assigned in onCreate and must not be used before it runs.
     */
    private lateinit var dialogUtils: DialogUtils
    private lateinit var presenter: ActualWeightContract.Presenter

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!"ihr".equals("CM", ignoreCase = true)) {
            UiUtils.setupFullscreen(this)
        }
        // Fade-in on entry; finish applies the same animation pair on exit.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_actual_weight_setup)

        dialogUtils = DialogUtils(this)

        // Both run before the presenter exists, so they act only on the field as inflated from the
        // layout.
        setFont()
        setWeight()

        // Reads the getter below, which builds a fresh NumberFormat on each access.
        val numberFormat = numberFormat
        // Same preferences file that onPause writes lastActivity into.
        val pref = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
        presenter = ActualWeightPresenter(this, this, numberFormat, pref)
        // Called only after setContentView, so any view callback the presenter makes finds the
        // layout inflated.
        presenter.onCreate()

        if ("ihr".equals("CM", ignoreCase = true)) {
            UiUtils.changeDrawableBackground(findViewById<View>(R.id.bottomlayout) as LinearLayout, this, R.color.calories_color)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color))
        } else {
            UiUtils.changeDrawableBackground(findViewById<View>(R.id.bottomlayout) as LinearLayout, this, R.color.white)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calorie_color), ContextCompat.getColor(this, R.color.calorie_color))
        }

        // The whole bottom layout is the tap target. It passes the raw text, possibly empty, and
        // whether kilograms is checked, leaving parsing to the presenter.
        findViewById<View>(R.id.bottomlayout).setOnClickListener { presenter.onNextClick(findViewById<EditText>(R.id.weightvalue).text.toString(), findViewById<RadioButton>(R.id.radioKG).isChecked) }
    }

    private fun setFont() {
        val roboto_med = Typeface.createFromAsset(assets, getString(R.string.font_path_roboto_medium))
        val height = findViewById<EditText>(R.id.weightvalue)
        height.typeface = roboto_med
    }

    /**
     * Places the cursor after any existing text so typing appends; the length check skips the
     * empty case.
     */
    private fun setWeight() {
        if (findViewById<EditText>(R.id.weightvalue).text.length > 0) {
            findViewById<EditText>(R.id.weightvalue).setSelection(findViewById<EditText>(R.id.weightvalue).text.length)
        }
        findViewById<EditText>(R.id.weightvalue).isFocusable = true
        findViewById<EditText>(R.id.weightvalue).isSelected = true
    }

    /**
     * Allows up to two fraction digits with none required, so 70 and 70.25 need no padding.
     */
    private val numberFormat: NumberFormat
        get() {
            val nf = NumberFormatUtils.newInstance()
            nf.maximumFractionDigits = 2
            nf.minimumFractionDigits = 0
            return nf
        }

    override fun showAlertDialog(message: String) {
        dialogUtils.showAlertDialog(message, this)
    }

    /**
     * METRIC gives the extra "kg" and any other unit gives "lbs". This screen stays on the back
     * stack beneath the next one.
     */
    override fun callNextIntent(unitsType: UnitsType) {
        val intent = Intent(this, ExpectedWeightSetupActivity::class.java)
        intent.putExtra("UnitType", if (unitsType == UnitsType.METRIC) "kg" else "lbs")
        startActivity(intent)
    }

    /**
     * The label is the icon-font glyph mapped to "arrow_left"; a tap goes through the overridden
     * finish.
     */
    override fun initBackArrow() {
        val back_arrow = findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
        back_arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        back_arrow.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Looked up again on every access rather than cached.
     */
    override val nextButton: View
        get() = findViewById<XMLTypefaceTextView>(R.id.next)

    override fun setWeightValue(userProfile: UserProfile) {
        // A null weight leaves the field as it is; otherwise the text is replaced and the cursor
        // moved to its end.
        if (userProfile.weight != null) {
            findViewById<EditText>(R.id.weightvalue).setText(userProfile.weight!!.toString())
            findViewById<EditText>(R.id.weightvalue).setSelection(findViewById<EditText>(R.id.weightvalue).text.length)
        }
    }

    override fun updateWeightValue(weightValue: Double, unitsType: UnitsType) {
        // Uses Double.toString rather than numberFormat, so 70.0 shows as "70.0".
        findViewById<EditText>(R.id.weightvalue).setText(weightValue.toString())

        if (findViewById<EditText>(R.id.weightvalue).text.length > 0) {
            findViewById<EditText>(R.id.weightvalue).setSelection(findViewById<EditText>(R.id.weightvalue).text.length)
        }

        // Once setupRadioCheckedListener has run, checking a button here also fires the group
        // listener, which reports the unit to the presenter.
        if (unitsType == UnitsType.METRIC) {
            findViewById<RadioButton>(R.id.radioKG).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.radioLBS).isChecked = true
        }
    }

    /**
     * Both arguments are color resource ids, resolved to colors here.
     */
    override fun setRadioButtonColor(rbKGColor: Int, rbLBSColor: Int) {
        findViewById<RadioButton>(R.id.radioKG).setTextColor(ContextCompat.getColor(this, rbKGColor))
        findViewById<RadioButton>(R.id.radioLBS).setTextColor(ContextCompat.getColor(this, rbLBSColor))
    }

    /**
     * Back presses and the toolbar arrow both end here, so the fade and keyboard hiding apply on
     * those exits.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        KeyboardUtils.hideSoftKeyboard(findViewById<View>(R.id.weightvalue))
    }

    override fun onBackPressed() {
        finish()
    }

    override fun updateRadioButtons(unitsType: UnitsType) {
        if (unitsType == UnitsType.METRIC) {
            // Acts only when kilograms is not yet checked, so a repeated call neither recolors nor
            // fires the group listener again. The checked unit gets label_color and the other
            // light grey.
            if (!findViewById<RadioButton>(R.id.radioKG).isChecked) {
                findViewById<RadioButton>(R.id.radioKG).isChecked = true
                findViewById<RadioButton>(R.id.radioKG).setTextColor(ContextCompat.getColor(this, R.color.label_color))
                findViewById<RadioButton>(R.id.radioLBS).setTextColor(ContextCompat.getColor(this, R.color.light_grey_color))
            }
        } else if (unitsType == UnitsType.IMPERIAL) {
            if (!findViewById<RadioButton>(R.id.radioLBS).isChecked) {
                findViewById<RadioButton>(R.id.radioLBS).isChecked = true
                findViewById<RadioButton>(R.id.radioLBS).setTextColor(ContextCompat.getColor(this, R.color.label_color))
                findViewById<RadioButton>(R.id.radioKG).setTextColor(ContextCompat.getColor(this, R.color.light_grey_color))
            }
        }
    }

    override fun setupRadioCheckedListener() {
        // Each change sends the new unit together with the field's current text.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioKG -> presenter.onUnitChanged(UnitsType.METRIC, findViewById<EditText>(R.id.weightvalue).text.toString())
                R.id.radioLBS -> presenter.onUnitChanged(UnitsType.IMPERIAL, findViewById<EditText>(R.id.weightvalue).text.toString())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val pref = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("lastActivity", ActualWeightSetupActivity::class.java.name)
        // commit writes synchronously, so the value is stored before onPause returns.
        editor.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
