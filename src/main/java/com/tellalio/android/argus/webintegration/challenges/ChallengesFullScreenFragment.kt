/*
 * Hosts the challenges web pages in a full-screen web view and adapts the native toolbar to
 * whichever page is loaded. URL interceptors registered in setupUrlInterceptors switch the
 * add-challenge icon, the invite-friends text button and pull-to-refresh for each page kind.
 * JavaScript prompt() calls from the page are taken over to copy their default value to the
 * clipboard. While profile sync work tagged "instant" is unfinished, a blocking dialog stays up.
 */
package com.tellalio.android.argus.webintegration.challenges

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.UserProfileSyncService
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper
import com.tellalio.android.argus.webintegration.interceptors.ChallengesInviteFriendsUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.ChallengesListUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.MobilePopupInterceptor
import com.tellalio.android.argus.webintegration.interceptors.SimpleChallengePageUrlInterceptor

class ChallengesFullScreenFragment : BaseWebIntegrationFragment() {
    private var mTintDrawableHelper: TintDrawableHelper? = null
    private lateinit var dialogUtils: DialogUtils

    companion object {
        /**
         * Pull-to-refresh is always enabled in the arguments, and the other flags come from the
         * caller. The declared return type is the base fragment type.
         */
        fun newInstance(address: Uri, isSharable: Boolean, finishOnJson: Boolean): FullScreenWebViewFragment {
            val fragment = ChallengesFullScreenFragment()

            val args = Bundle().apply {
                putParcelable("ADDRESS_KEY", address)
                putBoolean("FINISH_ON_JSON_KEY", finishOnJson)
                putBoolean("ARGUMENT_SHARABLE_KEY", isSharable)
                putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true)
            }

            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so its updates stop when this fragment's
        // view is destroyed.
        setUpListeningForUserSync()

        // The action button starts visible, as on the list page, until an interceptor changes the
        // state for the loaded URL.
        showActionButton = true
        updateActionButtonsVisibility()
        dialogUtils = DialogUtils(activity)
        actionIcon.setOnClickListener {
            WebIntegrationHelper.openNewChallenge(webView)
        }
        textButton.setOnClickListener {
            WebIntegrationHelper.finishInvitingFriends(webView)
        }
        webView.webChromeClient = object : WebChromeClient() {
            // The page uses prompt() as a channel: defaultValue carries the text to copy, and a
            // snackbar-style message follows once copying succeeds. result.confirm() completes the
            // JavaScript call, and returning true stops the default native prompt dialog.
            override fun onJsPrompt(
                view: WebView,
                url: String,
                message: String,
                defaultValue: String,
                result: JsPromptResult
            ): Boolean {
                // activity!! throws if the callback arrives after the fragment has detached.
                WebIntegrationHelper.copyToClipboard(activity!!, defaultValue) {
                    WebIntegrationHelper.showSuccessMessage(
                        activity!!,
                        R.string.challenges_link_copied,
                        view
                    )
                }
                result.confirm()
                return true
            }

        }

        (requireView().findViewById<View>(R.id.main_menu_toolbar) as RelativeLayout).apply {
            visibility = View.VISIBLE
        }
    }

    private fun setUpListeningForUserSync() {
        UserProfileSyncService.listenForWork(viewLifecycleOwner) { workInfoList ->
            val workInfoByTagList = workInfoList.orEmpty().filter { workInfo ->
                workInfo.tags.contains("instant")
            }
            // all() on an empty list is true, so when no "instant" work exists the dialog is
            // cleared. With two tagged items, one SUCCEEDED and one RUNNING, the result is false
            // and the dialog is shown.
            val allWorkInfoListFinished = workInfoByTagList.all { it.state.isFinished }

            if (allWorkInfoListFinished) {
                dialogUtils.clearDialog()
            } else {
                dialogUtils.showDialog(
                    requireContext(),
                    R.string.updating_user_profile_please_wait
                )
            }
        }
    }

    /**
     * Each page interceptor sets both button flags and then calls updateActionButtonsVisibility,
     * because the flags alone do not change the views.
     */
    override fun setupUrlInterceptors() {
        interceptors.add(
            SimpleChallengePageUrlInterceptor {
                showActionButton = false
                showTextButton = false
                refreshLayout.isEnabled = true

                updateActionButtonsVisibility()
            }
        )
        interceptors.add(
            ChallengesListUrlInterceptor {
                showActionButton = true
                showTextButton = false
                refreshLayout.isEnabled = true

                updateActionButtonsVisibility()
            }
        )
        interceptors.add(
            ChallengesInviteFriendsUrlInterceptor {
                showActionButton = false
                showTextButton = true
                updateActionButtonsVisibility()
                refreshLayout.isEnabled = true
            }
        )
        // The popup interceptor only disables pull-to-refresh and leaves the button state from the
        // previous page unchanged.
        interceptors.add(MobilePopupInterceptor {
            refreshLayout.isEnabled = false
        })
    }

    /**
     * The glyph is looked up by name in the app's icon font map.
     */
    override fun getActionIcon(): CharSequence = ArgusIconMap.getInstance().get("argus-add-challenge")

    override fun getTitle() = R.string.menu_challenges
}
