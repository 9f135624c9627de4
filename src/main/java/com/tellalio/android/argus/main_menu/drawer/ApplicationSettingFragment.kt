/*
 * Subclasses supply the layout, the menu elements and their own click wiring. onViewCreated builds
 * one text row per enabled element, then calls setOnClickListeners, then loads the user in the
 * background to give the header its SettingsHelper.
 */
package com.tellalio.android.argus.main_menu.drawer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.main_menu.elements.MenuElement
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.UserProfileFragment
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError

/**
 * A settings page: the layout of [getMainView] with the user's header (a UserProfileFragment
 * under R.id.fragment_user_profile) and one row per enabled menu element in
 * R.id.menu_elements_container. Once the profile loads, the header gets its SettingsHelper.
 */
abstract class ApplicationSettingFragment : DisposableFragment() {

    /**
     * Set in onViewCreated and uninitialized before then, which onActivityResult checks.
     */
    lateinit var userProfileFragment: UserProfileFragment

    abstract fun getElements(): List<MenuElement>

    abstract fun setOnClickListeners()

    @LayoutRes
    abstract fun getMainView(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getMainView(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must hold a UserProfileFragment with this id; otherwise the cast throws.
        userProfileFragment = childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
        val container = view.findViewById<LinearLayout>(R.id.menu_elements_container)
        // Rows follow the order of getElements, and disabled elements get no row.
        for (element in getElements().filter { it.isEnabled }) {
            val row = layoutInflater.inflate(R.layout.item_menu_element, container, false) as TextView
            row.text = element.getCaption(requireContext())
            row.setTextColor(element.textColor())
            row.setOnClickListener {
                val uri = element.deepLinkUri()
                // A deep link takes precedence, so an element with a link never reaches
                // executeOnClick.
                if (uri != null) startActivity(Intent(Intent.ACTION_VIEW, uri)) else element.executeOnClick(requireActivity())
            }
            container.addView(row)
        }
        // Runs after the rows have been added to the container.
        setOnClickListeners()
        // Disposed when the fragment detaches. If the activity is already gone when the user
        // arrives, the header gets no helper.
        disposeOnDetach(TestProfileRepositoryImpl.getUser().ioSingle().subscribe({ user ->
            activity?.let { userProfileFragment.settingsHelper = SettingsHelper(user, it) }
        }, logOnError))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this check, a result arriving before onViewCreated would hit an uninitialized
        // property and throw.
        if (this::userProfileFragment.isInitialized) {
            userProfileFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
