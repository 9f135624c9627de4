/*
 * Adds a toolbar with a title, an icon action and a text action above a full-screen web page. The
 * subclass registers its URL interceptors once, in onCreate. Each page load then runs every
 * interceptor on the page's URL, and matching interceptors may change the two show flags.
 * updateActionButtonsVisibility turns those flags into VISIBLE or GONE, and it needs the views
 * that onViewCreated binds.
 */
package com.tellalio.android.argus.webintegration

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.tellalio.android.argus.R
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment
import com.tellalio.android.argus.webintegration.interceptors.UrlInterceptor

/**
 * A page of the web app under a toolbar of its own: a title, an icon action and a text action,
 * which the subclass's URL interceptors show or hide for each page that loads.
 */
abstract class BaseWebIntegrationFragment : FullScreenWebViewFragment() {
    /**
     * Read by updateActionButtonsVisibility; setting the flag alone changes nothing on screen.
     */
    var showActionButton = false
    var showTextButton = false
    lateinit var actionIcon: View
    /**
     * Both buttons are lateinit; touching them before onViewCreated throws.
     */
    lateinit var textButton: View
    protected val interceptors = mutableListOf<UrlInterceptor>()

    override fun getLayoutId() = R.layout.fragment_web_integration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Filling the list here means it is complete before the view is created.
        setupUrlInterceptors()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.web_integration_title).setText(getTitle())
        actionIcon = view.findViewById<TextView>(R.id.web_integration_action_icon).apply { text = getActionIcon() }
        textButton = view.findViewById(R.id.web_integration_text_button)
        // Applies the flags' current values, which are false unless a subclass has already set
        // them.
        updateActionButtonsVisibility()
    }

    fun updateActionButtonsVisibility() {
        actionIcon.visibility = if (showActionButton) View.VISIBLE else View.GONE
        textButton.visibility = if (showTextButton) View.VISIBLE else View.GONE
    }

    override fun onPageLoaded(url: String?) {
        // A null URL also reaches each interceptor; UrlInterceptor.intercept ignores it.
        interceptors.forEach { it.intercept(url) }
    }

    protected abstract fun setupUrlInterceptors()

    abstract fun getActionIcon(): CharSequence

    @StringRes
    abstract fun getTitle(): Int
}
