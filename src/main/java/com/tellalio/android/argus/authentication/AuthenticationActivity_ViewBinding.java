/*
 * Binds the views of an authentication screen into fields of an AuthenticationActivity, then
 * clears them again. The constructor looks up each view by id under a source view, which defaults
 * to the window's decor view, and stores it in the activity. unbind nulls each field and drops the
 * target, so it must follow construction and can succeed only once per binding.
 */
package com.tellalio.android.argus.authentication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

import hell.layouts.CheckablesGroup;

public class AuthenticationActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private AuthenticationActivity target;

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target) {
    // Uses the decor view as the lookup root, so the activity's content view must already be set
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent under source or the view is not of the given
    // class; the quoted field name appears in that error message.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.healthLineView = Utils.findRequiredViewAsType(source, R.id.healthlineView, "field 'healthLineView'", ViewGroup.class);
    target.healthlineText = Utils.findRequiredViewAsType(source, R.id.action_show_healthline_newsletter, "field 'healthlineText'", TextView.class);
    target.providerCheckBox = Utils.findRequiredViewAsType(source, R.id.providerCheckBox, "field 'providerCheckBox'", CheckBox.class);
    target.provideCodeView = Utils.findRequiredViewAsType(source, R.id.provideCodeView, "field 'provideCodeView'", ViewGroup.class);
    target.providerCodeText = Utils.findRequiredViewAsType(source, R.id.action_show_provider_code_text, "field 'providerCodeText'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.tellalio.instantheartrate.full.R.id.toolbar_main, "field 'toolbar'", Toolbar.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view_authentication, "field 'mRootView'", ViewGroup.class);
    target.containerWelcome = Utils.findRequiredViewAsType(source, R.id.container_welcome, "field 'containerWelcome'", ViewGroup.class);
    // Optional view: may be absent from the layout
    target.mArgusTextview = source.findViewById(R.id.activity_authentication_app_textview);
    // Required lookups resume here; the optional view above stays null when its id is absent.
    target.mSlideInContainer = Utils.findRequiredViewAsType(source, R.id.container_authentication, "field 'mSlideInContainer'", ViewGroup.class);
    target.mAuthenticationTabsController = Utils.findRequiredViewAsType(source, R.id.checkables_group_authentication_tabs, "field 'mAuthenticationTabsController'", CheckablesGroup.class);
    target.mAuthenticationTabsViewAnimator = Utils.findRequiredViewAsType(source, R.id.view_animator_authentication_tabs, "field 'mAuthenticationTabsViewAnimator'", ViewAnimator.class);
    target.mSignUpDummyViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher_sign_up, "field 'mSignUpDummyViewSwitcher'", ViewSwitcher.class);
    target.mContainerSignInWithFacebook = Utils.findRequiredViewAsType(source, R.id.container_sign_in_with_facebook, "field 'mContainerSignInWithFacebook'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AuthenticationActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the activity reference first, so this binding no longer keeps the activity reachable.
    this.target = null;

    // Releases every view reference the constructor set, including the optional one.
    target.checkbox = null;
    target.healthLineView = null;
    target.healthlineText = null;
    target.providerCheckBox = null;
    target.provideCodeView = null;
    target.providerCodeText = null;
    target.toolbar = null;
    target.mRootView = null;
    target.containerWelcome = null;
    target.mArgusTextview = null;
    target.mSlideInContainer = null;
    target.mAuthenticationTabsController = null;
    target.mAuthenticationTabsViewAnimator = null;
    target.mSignUpDummyViewSwitcher = null;
    target.mContainerSignInWithFacebook = null;
  }
}
