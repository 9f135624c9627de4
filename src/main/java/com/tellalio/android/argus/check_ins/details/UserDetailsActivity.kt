/*
 * Shows one user's avatar and name. start puts the user id in the intent and, when given a view,
 * adds a shared-element transition. onCreate starts loading the avatar image at once and fetches
 * the name asynchronously through the API, filling the name view when the response arrives.
 */
package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.UserPointer
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.UserPointersRequest
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.HexImageView

/** A user's avatar and name, opened from a user row (the avatar is the shared element). */
class UserDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        // Without a user id the screen closes at once. start passes a null id through unchanged,
        // so this also covers a caller that had no id.
        val userId = intent.getStringExtra(USER_ID) ?: return finish()
        val avatar = findViewById<HexImageView>(R.id.user_details_avatar)
        // The picture URL is built for the avatar dimension in pixels, so the image is requested
        // at the size it is shown.
        PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(userId, resources.getDimensionPixelSize(R.dimen.user_details_avatar_size)), avatar)
        API.getInstance().asyncCallRequest(UserPointersRequest.user(userId), object : API.OnAPIAsyncResponse<List<UserPointer>> {
            override fun onAPIRequestSuccess(request: APIRequest<List<UserPointer>>, response: List<UserPointer>?) {
                // The name comes from the first returned pointer. An empty or null response leaves
                // the text empty.
                findViewById<TextView>(R.id.user_details_name).text = response?.firstOrNull()?.pointerName
            }

            override fun onAPIRequestFailure(request: APIRequest<List<UserPointer>>, exception: APIException) {
                findViewById<TextView>(R.id.user_details_name).setText(R.string.request_failed_message)
            }
        })
    }

    companion object {
        private const val USER_ID = "USER_ID"

        fun start(activity: Activity, sharedView: View?, userId: String?) {
            val intent = Intent(activity, UserDetailsActivity::class.java).putExtra(USER_ID, userId)
            val options = sharedView?.let {
                // The shared view is paired with the transition name "avatar". Without a view the
                // options stay null and the screen opens with no transition.
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, it, "avatar").toBundle()
            }
            activity.startActivity(intent, options)
        }
    }
}
