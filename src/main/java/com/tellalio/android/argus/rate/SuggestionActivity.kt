/*
 * Shows a text field and a send button built in code. Pressing send turns the text into a support
 * e-mail through TechnicalSupportPresenter.composeEmail, replaces its subject with the suggestion
 * subject and hands it to an e-mail app. The activity closes only when an app accepts the intent;
 * otherwise it stays open with the typed text and shows a toast.
 */
package com.tellalio.android.argus.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.settings.VersionRetriever

/** The user writes a suggestion; it goes out as an e-mail to support, like a problem report. */
class SuggestionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_give_suggestion)
        val input = EditText(this)
        val send = Button(this).apply { setText(R.string.technical_support_send) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(send)
        })
        send.setOnClickListener {
            // composeEmail already sets a support subject, and putExtra with the same key replaces
            // it, so the suggestion subject with the version code is what gets sent.
            val email = TechnicalSupportPresenter.composeEmail(this, input.text.toString())
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_suggestion_subject, VersionRetriever.getVersionCode()))
            try {
                startActivity(email)
                // finish runs only after startActivity returned without throwing, so when no
                // e-mail app exists the user's text stays on screen.
                finish()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.technical_support_no_email_app, Toast.LENGTH_LONG).show()
            }
        }
    }
}
