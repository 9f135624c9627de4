package com.tellalio.android.argus.client_questionnaire.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The pager adapter type of the questionnaire screens, one page per question; the IHR
 * questionnaire's CustomFragmentIHRPagerAdapter is one.
 */
abstract class CustomFragmentPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager)
