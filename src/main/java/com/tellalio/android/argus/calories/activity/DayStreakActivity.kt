/*
 * Shows a full-screen day-streak prompt with the user's picture and current streak count. onCreate
 * sets up the static views and background colours. Each onResume starts a profile retrieval whose
 * subscription is held until destroy, and the retriever calls back into onRetrieved. That callback
 * loads the avatar, reads the streak from StreakService and wires the share button to that streak
 * value. Fullscreen flags are applied on resume and again whenever the window regains focus.
 */
package com.tellalio.android.argus.calories.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.utils.ShareDetails
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.streak.StreakService
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.ImageViewTarget
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.squareup.picasso.Picasso

class DayStreakActivity : DisposableActivity(), UserProfileRetriever.UserRetrieveListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daystreak_prompt)
        // The close glyph comes from ArgusIconMap, and clicking it simply finishes the screen.
        findViewById<CenteredCustomFontView>(R.id.cross).text =
            ArgusIconMap.getInstance().get("close")
        findViewById<CenteredCustomFontView>(R.id.cross).setOnClickListener { finish() }

        val background = findViewById<RelativeLayout>(R.id.frameView).background
        // The colour is applied only when the layout background is a GradientDrawable; any other
        // drawable type keeps whatever the layout gave it.
        if (background is GradientDrawable) {
            background.setColor(ContextCompat.getColor(this, R.color.white))
        }
        val shareNewsButton = findViewById<Button>(R.id.sharenews)

        // Set the color of the button
        val backgroundButton = shareNewsButton.background
        if (backgroundButton is GradientDrawable) {
            backgroundButton.setColor(
                ContextCompat.getColor(this, R.color.blue_color)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        // Every resume creates a new retriever and subscription, and each is disposed only on
        // destroy, so resuming several times triggers onRetrieved once per resume.
        disposeOnDestroy(retriever.retrieveCurrentProfile())
        enterFullscreen()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The system can clear these flags while the window lacks focus, for example behind a
        // dialog, so they are re-applied when focus returns.
        if (hasFocus) {
            enterFullscreen()
        }
    }

    private fun enterFullscreen() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun onRetrieved(userProfile: UserProfile) {
        val userImage = ImageViewTarget(
            (findViewById<View>(R.id.image_view_user_picture) as ImageView),
            false,
            false
        )
        // Requests the picture sized to avatar_size pixels at high priority, and shows the default
        // avatar until it loads or if it fails.
        PicassoImageLoader.getInstance()
            .load(
                API.getUserProfilePictureUrl(
                    userProfile.id,
                    resources.getDimensionPixelSize(R.dimen.avatar_size)
                )
            )
            .priority(Picasso.Priority.HIGH)
            .placeholder(R.drawable.avatar_default_85x98)
            .into(userImage)
        // Retrieve and display user streak
        val streak = StreakService(this).getCurrentStreak()
        findViewById<XMLTypefaceTextView>(R.id.streakCount).text = streak.toString()
        // The share listener is attached only here, so before a profile arrives this code sets no
        // click handler, and the streak shared is the value read at retrieval time.
        findViewById<Button>(R.id.sharenews).setOnClickListener {
            ShareDetails().shareWithPermissions(
                streak, this, getString(R.string.streak_title),
                getString(R.string.streak_msg),
                true
            )
        }
    }

    companion object {
        private val LOG_TAG = "DayStreakActivity"

    }
}
