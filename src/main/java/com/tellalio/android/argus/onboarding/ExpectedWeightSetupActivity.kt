/*
 * Collects the user's expected weight during onboarding with a kg/lbs radio pair and a numeric
 * field. onCreate takes the unit from the launch extra and reads any saved value from the
 * "Calories_Weight" preferences. It then builds ExpectedWeightPresenter with those preferences, a
 * one-decimal formatter and the unit, and calls its onCreate. After that the activity is a passive
 * view: the presenter chooses the text, colors and next screen through the contract callbacks.
 * Next taps and unit switches pass the field text to the presenter unparsed.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.text.DecimalFormat
import java.text.NumberFormat

class ExpectedWeightSetupActivity : BaseOnboardingActivity(), ExpectedWeightContract.View {
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * Last saved weight read in onCreate; 0 means nothing usable, because 0f is also the default
     * when the key is absent.
     */
    private var weightValueData: Float? = null

    private var dialogUtils: DialogUtils? = null
    var format: DecimalFormat? = null

    private var unitsType: UnitsType? = null

    private var presenter: ExpectedWeightContract.Presenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // build-flavor check: only the "CM" flavor keeps the regular (non-fullscreen) layout
        if (!"ihr".equals("CM", ignoreCase = true))
            UiUtils.setupFullscreen(this)

        overridePendingTransition(R.anim.fadein, R.anim.fadeout)

        setContentView(R.layout.activity_expected_weight_setup)

        dialogUtils = DialogUtils(this)
        val bundle = intent.extras

        // Only "kg", in any case, selects METRIC; every other string, such as "lbs", selects
        // IMPERIAL. Without the extra, unitsType stays null.
        if (bundle != null && bundle.containsKey(UNIT_TYPE)) {
            val unitsString = bundle.getString(UNIT_TYPE)
            if (unitsString != null) {
                unitsType = if (unitsString.equals(KG_UNIT, ignoreCase = true)) UnitsType.METRIC else UnitsType.IMPERIAL
            }
        }

        // Needs unitsType from the extra above; start() always supplies one and defaults it to
        // "kg". This runs before the presenter exists.
        updateRadioButtons(unitsType!!)

        val bottomLayoutView = findViewById<LinearLayout>(R.id.bottomlayout)
        UiUtils.changeDrawableBackground(bottomLayoutView, this, R.color.white)
        findViewById<EditText>(R.id.weightvalue).isFocusable = true
        findViewById<EditText>(R.id.weightvalue).isSelected = true

        setFont()

        format = DecimalFormat()
        format!!.isDecimalSeparatorAlwaysShown = false


        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE)
        // A missing key and a stored 0 read the same here, and both leave the field blank in
        // setWeight.
        weightValueData = mSharedPreferences!!.getFloat("calorie_gain_lose_weight", 0.0f)
        setWeight()
        val formatter = numberFormat

        if ("ihr".equals("CM", ignoreCase = true)) {
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color))
        }


        // The presenter gets the same preferences object, so anything it stores goes into
        // "Calories_Weight", the file onPause also writes lastActivity to.
        presenter = ExpectedWeightPresenter(this, this, mSharedPreferences, UserProfileRetriever(), formatter, unitsType)
        presenter!!.onCreate()

        // Next sends the raw field text and whether kg is checked, and the presenter decides what
        // follows. The field is looked up again on each tap, so the current text is sent.
        findViewById<View>(R.id.bottomlayout).setOnClickListener { presenter!!.onNextClick(findViewById<EditText>(R.id.weightvalue).text.toString(), findViewById<RadioButton>(R.id.radioKG).isChecked) }
    }


    private fun setFont() {
        val font = Typeface.createFromAsset(assets, "fonts/roboto_medium.ttf")
        findViewById<EditText>(R.id.weightvalue).typeface = font

    }

    /**
     * Builds a new formatter on every access, with at most one fraction digit and none required:
     * 70.0 formats as "70" and 70.5 as "70.5".
     */
    private val numberFormat: NumberFormat
        get() {
            val formatter = NumberFormatUtils.newInstance()
            formatter.maximumFractionDigits = 1
            formatter.minimumFractionDigits = 0
            return formatter
        }

    /**
     * Clears the field only for a zero value. A nonzero stored weight is not written here, so the
     * layout's text stays until setWeightValue or updateWeightValue runs.
     */
    private fun setWeight() {
        if (weightValueData == 0f) {
            findViewById<EditText>(R.id.weightvalue).setText("")

        }
        setCursorPosition()

    }


    override fun onResume() {
        super.onResume()
        presenter!!.onResume()
    }

    override fun getNextButton(): View {
        return findViewById<XMLTypefaceTextView>(R.id.next)
    }

    override fun showAlertDialog(message: String?) {
        dialogUtils!!.showAlertDialog(message, this)
    }

    /**
     * Hides the keyboard first so it does not stay up over the next screen. value is compared with
     * the presenter's CLASS_DETAILED_SETUP and CLASS_LOSEGAIN_SETUP codes to choose DetailedSetup
     * or WeightLoseGainSetup.
     */
    override fun callNextIntent(value: Int) {
        KeyboardUtils.hideSoftKeyboard(findViewById<EditText>(R.id.weightvalue))
        var intentClass: Class<*>? = null

        try {
            if (ExpectedWeightPresenter.CLASS_DETAILED_SETUP == value) {
                intentClass = Class.forName(DetailedSetup::class.java.name)

            } else if (ExpectedWeightPresenter.CLASS_LOSEGAIN_SETUP == value) {
                intentClass = Class.forName(WeightLoseGainSetup::class.java.name)


            }


        } catch (e: ClassNotFoundException) {
            Log.e("TAG", "Exception " + e.message)
        }


        startActivity(Intent(this, intentClass))
    }

    override fun initBackArrow() {
        val backArrowView = findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
        backArrowView.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()

        backArrowView.setOnClickListener { finish() }
    }

    /**
     * Zero shows as an empty field. Other values go through Float's string form, so 70f shows as
     * "70.0" and 72.5f as "72.5".
     */
    override fun setWeightValue(weightValueData: Float?) {
        if (weightValueData == 0f) {
            findViewById<EditText>(R.id.weightvalue).setText("")
        } else {
            findViewById<EditText>(R.id.weightvalue).setText("" + weightValueData)

        }
        setCursorPosition()

    }

    /**
     * Shows the presenter's text exactly as given; the unitsType argument is not used here.
     */
    override fun updateWeightValue(mCurrentValue: String, unitsType: UnitsType) {
        findViewById<EditText>(R.id.weightvalue).setText(mCurrentValue)
        setCursorPosition()


    }

    /**
     * Moves the caret to the end so typing appends to the shown value. Empty text is skipped.
     */
    private fun setCursorPosition() {
        val weightvalue = findViewById<EditText>(R.id.weightvalue).text
        if (weightvalue.isNotEmpty()) {
            findViewById<EditText>(R.id.weightvalue).setSelection(findViewById<EditText>(R.id.weightvalue).text.length)
        }
    }

    /**
     * Both arguments are color resource ids, which ContextCompat resolves; they are not color
     * ints.
     */
    override fun setRadioButtonColor(radioKGColor: Int, radioLBSColor: Int) {
        findViewById<RadioButton>(R.id.radioKG).setTextColor(ContextCompat.getColor(this, radioKGColor))
        findViewById<RadioButton>(R.id.radioLBS).setTextColor(ContextCompat.getColor(this, radioLBSColor))

    }

    /**
     * Acts only when the target button is not already checked, so repeated calls leave the colors
     * alone, and null falls to the empty else. If setupRadioCheckedListener has already installed
     * its listener, checking a button here fires it.
     */
    override fun updateRadioButtons(unitsType: UnitsType?) {
        when (unitsType) {
            UnitsType.METRIC -> if (!findViewById<RadioButton>(R.id.radioKG).isChecked) {
                findViewById<RadioButton>(R.id.radioKG).isChecked = true
                findViewById<RadioButton>(R.id.radioKG).setTextColor(ContextCompat.getColor(this, R.color.label_color))
                findViewById<RadioButton>(R.id.radioLBS).setTextColor(ContextCompat.getColor(this, R.color.light_grey_color))
            }
            UnitsType.IMPERIAL -> if (!findViewById<RadioButton>(R.id.radioLBS).isChecked) {
                findViewById<RadioButton>(R.id.radioLBS).isChecked = true
                findViewById<RadioButton>(R.id.radioLBS).setTextColor(ContextCompat.getColor(this, R.color.label_color))
                findViewById<RadioButton>(R.id.radioKG).setTextColor(ContextCompat.getColor(this, R.color.light_grey_color))
            }
            else -> {
            }
        }
    }

    /**
     * Each switch passes the current field text with the new unit, so the presenter can act on the
     * value under that unit. Other ids are ignored.
     */
    override fun setupRadioCheckedListener() {
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.radioKG -> presenter!!.onUnitChanged(UnitsType.METRIC, findViewById<EditText>(R.id.weightvalue).text.toString())
                R.id.radioLBS -> presenter!!.onUnitChanged(UnitsType.IMPERIAL, findViewById<EditText>(R.id.weightvalue).text.toString())
                else -> {
                }
            }
        }
    }

    /**
     * The fade runs after super.finish so it applies to this exit. onBackPressed calls this
     * method, so Back gets the same fade.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    override fun onBackPressed() {
        finish()
    }


    override fun onPause() {
        super.onPause()
        // Stores this class name as lastActivity in the "Calories_Weight" file. commit writes
        // synchronously before onPause returns.
        val editor: SharedPreferences.Editor = mSharedPreferences!!.edit()
        editor.putString("lastActivity", javaClass.name)
        editor.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
    }

    companion object {
        private const val UNIT_TYPE = "UnitType"
        private const val KG_UNIT = "kg"


        @JvmStatic
        @JvmOverloads
        fun start(context: Context, unit: String = KG_UNIT) {
            context.startActivity(Intent(context, ExpectedWeightSetupActivity::class.java).putExtra(UNIT_TYPE, unit))
        }
    }
}
