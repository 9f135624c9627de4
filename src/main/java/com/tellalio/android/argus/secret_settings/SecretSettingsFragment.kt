/*
 * Shows the current server URI in a text field and saves the trimmed text when save is clicked.
 * After saving, the field is refilled from the preferences, so it shows the value as they return
 * it rather than as typed.
 */
package com.tellalio.android.argus.secret_settings

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

/** The developer settings page: the server URI the app talks to. Blank goes back to the default. */
class SecretSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_secret_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = SecretSettingsPreferences.getInstance(requireContext())
        val serverUri = view.findViewById<EditText>(R.id.secret_settings_server_uri)
        serverUri.setText(preferences.serverUri.toString())
        view.findViewById<View>(R.id.secret_settings_save).setOnClickListener {
            val text = serverUri.text.toString().trim()
            // Whitespace-only input trims to empty and is stored as null, not as an empty URI.
            preferences.serverUri = if (text.isEmpty()) null else Uri.parse(text)
            // Reading the value back shows whatever the preferences resolve after storing, which
            // can differ from the text entered.
            serverUri.setText(preferences.serverUri.toString())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = SecretSettingsFragment()
    }
}
