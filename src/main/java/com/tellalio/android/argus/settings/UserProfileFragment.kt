/*
 * Shows the current user's profile in the settings header and keeps it up to date. Once the view
 * exists, it loads the user once and also follows later profile changes, and both feed the same
 * showUser. When the host has supplied a settings helper, image-picker results that come back
 * through onActivityResult are handed to it. The picked file's URI is written into the helper's
 * profile, which is then passed to updateUser.
 */
package com.tellalio.android.argus.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

/**
 * The user's header on the settings screens: avatar, background, name, quote and premium badge.
 * With a [settingsHelper] set by its host, a picked photo (type 1 avatar, 2 background) is stored
 * in the profile and saved.
 */
class UserProfileFragment : DisposableFragment() {

    /**
     * All view fields are lateinit and assigned in onViewCreated, so reading one earlier throws.
     * Several are typed as plain View and cast to TextView or ImageView where showUser needs them.
     */
    lateinit var friendsFollowingView: View
    lateinit var basic: View
    lateinit var viewProfile: View
    lateinit var arrowIcon: View
    lateinit var userName: View
    lateinit var premiumLayout: View
    lateinit var premiumBadge: View
    lateinit var fullNameEditText: EditText
    lateinit var quoteEditText: EditText
    lateinit var userIconImageView: View
    lateinit var userBackgroundImageView: View

    /**
     * Supplies both the picker result handling and the profile object that picked images are
     * written into.
     */
    var settingsHelper: SettingsHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_user_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        friendsFollowingView = view.findViewById(R.id.user_profile_friends_following)
        basic = view.findViewById(R.id.user_profile_basic)
        viewProfile = view.findViewById(R.id.user_profile_view_profile)
        arrowIcon = view.findViewById(R.id.user_profile_arrow_icon)
        userName = view.findViewById(R.id.user_profile_name)
        premiumLayout = view.findViewById(R.id.user_profile_premium_layout)
        premiumBadge = view.findViewById(R.id.user_profile_premium_badge)
        fullNameEditText = view.findViewById(R.id.edit_text_user_full_name)
        quoteEditText = view.findViewById(R.id.edit_text_user_quote)
        userIconImageView = view.findViewById(R.id.user_profile_avatar)
        userBackgroundImageView = view.findViewById(R.id.user_profile_background)
        // Loads the user once now, so the header is filled even if the change stream below never
        // emits.
        disposeOnDetach(TestProfileRepositoryImpl.getUser().ioSingle().subscribe({ showUser(it) }, logOnError))
        disposeOnDetach(
            TestProfileRepositoryImpl.userProfileChanges().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showUser(it) }, logOnError)
        )
    }

    private fun showUser(user: UserProfile) {
        (userName as TextView).text = user.name
        fullNameEditText.setText(user.name)
        quoteEditText.setText(user.about)
        premiumBadge.visibility = if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) View.VISIBLE else View.GONE
        // The avatar's current width sets the requested picture size, and this width is 0 if
        // layout has not happened yet. When there is no picture URI, the avatar is left as it was.
        user.getPictureUri(userIconImageView.width)?.let {
            PicassoImageLoader.buildAvatarRequest(it, userIconImageView as ImageView)
        }
        // A null background likewise leaves the previous image in place.
        user.background?.let { PicassoImageLoader.getInstance().load(Uri.parse(it)).into(userBackgroundImageView as ImageView) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without a helper, the result is dropped after super has seen it.
        val helper = settingsHelper ?: return
        helper.onActivityResult(requireActivity(), requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                val uri = Uri.fromFile(imageFile).toString()
                // A type other than 1 or 2 changes nothing, yet the unchanged profile is still
                // passed to updateUser.
                when (type) {
                    1 -> helper.userProfile.picture = uri
                    2 -> helper.userProfile.background = uri
                }
                TestProfileRepositoryImpl.updateUser(helper.userProfile, true)
            }
        })
    }
}
