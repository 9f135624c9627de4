/*
 * Shows a settings screen on top of ApplicationSettingFragment by overriding its hooks for the
 * layout, the menu entries and click handling. After the view is created it fills in the version
 * text and tints the logo grey. Taps on the profile avatar and background images open a photo
 * dialog, with an integer telling the two cases apart.
 */
package com.tellalio.android.argus.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.drawer.ApplicationSettingFragment
import com.tellalio.android.argus.main_menu.elements.GoogleFitMenuElement
import com.tellalio.android.argus.main_menu.elements.MenuElement
import com.tellalio.android.argus.main_menu.elements.PremiumMenuElement

class ProfileSettingsFragment : ApplicationSettingFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if this id is not a TextView in the inflated layout.
        val textViewVerion = requireView().findViewById<View>(R.id.text_view_version) as TextView
        VersionPresenter.setVersion(textViewVerion)

        val imageViewTellalioLogo = requireView().findViewById<ImageView>(R.id.image_view_tellalio_logo)
        // The colour resource is resolved against the current context before the tint is applied.
        imageViewTellalioLogo.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey_ihr_color))
    }

    override fun getElements(): List<MenuElement> {
        // Each call builds a new list, with Premium ahead of Google Fit.
        return ArrayList<MenuElement>().apply {
            add(PremiumMenuElement())
            add(GoogleFitMenuElement())
        }
    }

    override fun setOnClickListeners() {
        // These image views must exist on userProfileFragment by the time this is called.
        userProfileFragment.userIconImageView.setOnClickListener { onUserAvatarClick() }
        userProfileFragment.userBackgroundImageView.setOnClickListener { onUserBackgroundChangeClick() }
    }

    private fun onUserAvatarClick() {
        // If settingsHelper is null, the ?. call skips the dialog and the tap does nothing.
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)

        // 1 marks the photo as the user's avatar
        userProfileFragment.settingsHelper?.showTakePhotoDialog(requireActivity(), title, 1)
    }

    private fun onUserBackgroundChangeClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_background)

        // 2 marks the photo as the profile background
        userProfileFragment.settingsHelper?.showTakePhotoDialog(requireActivity(), title, 2)
    }

    override fun getMainView(): Int {
        return R.layout.fragment_ihr_settings
    }

    companion object {

        private val LOG_TAG = "ProfileSettingsFragment"

        /**
         * The arguments Bundle is attached but left empty, because the fragment takes no
         * parameters.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = ProfileSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
