/*
 * Onboarding screen that collects height, gender and birthday through an embedded settings
 * fragment. The presenter loads the profile and calls updateUserProfile, which builds the
 * SettingsHelper. Later setGoalTextValue fills the intro text and adds the option rows, so that
 * order is required. While resumed the activity listens to the fragment, applies each change
 * through the helper and pushes the profile to TestProfileRepositoryImpl. The bottom bar stores a
 * calorie budget and opens the steps goal screen.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.instantheartrate.full.R;

public class DetailedSetup extends BaseOnboardingActivity implements OptionsFragment.OnOptionValueChangeListener,
    DetailedSetUpContract.View{

  /**
   * Null until updateUserProfile runs and set to null again in onDestroy; every option callback
   * and the bottom-bar click dereference it.
   */
  private SettingsHelper mSettingsHelper;
  public UnitsType mUnitsType;
  private UserProfile mUserProfile;
  private SharedPreferences mSharedPreferences;

  private static final String LOG_TAG = DetailedSetup.class.getSimpleName();

  @BindView(com.tellalio.android.argus.R.id.goalPlan)
  protected TextView goalplan;

  @BindView(R.id.next)
  protected TextView next;

  @BindView(R.id.bottomlayout)
  protected LinearLayout bottomlayout;

  private DetailedSetUpContract.Presenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so that the layout is inflated with this style.
    setTheme(com.tellalio.android.argus.R.style.Argus);
    setupFullscreen();
    overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
    setContentView(com.tellalio.android.argus.R.layout.activity_detail_setup);
    ButterKnife.bind(this);
    
    UiUtils.changeDrawableBackground(bottomlayout, this, com.tellalio.android.argus.R.color.white);

    mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);

    // The helper is made in updateUserProfile, once the presenter has loaded the profile.
    presenter = new DetailedSetUpPresenter(this, this,
            mSharedPreferences, new UserProfileRetriever());
    presenter.onCreate();

    // Works out daily calories from the loaded profile and the helper, stores them as the budget
    // for the helper's profile, then opens the steps goal screen with "steps" and no extra
    // argument.
    bottomlayout.setOnClickListener(v -> {
      CaloriesManager.setBudgetCalorie(
              CaloriesManager.getDailyCalories(DetailedSetup.this,
                      mUserProfile, mSettingsHelper),
              mSettingsHelper.getUserProfile());
      StepsGoalActivity.Companion.start(v.getContext(), "steps", null);
    });
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override protected void onDestroy() {
    // Detaches the listener before super.onDestroy so the fragment keeps no callback into a
    // finished activity.
    setOnOptionValueChangeListenerToFragments(null);
    mSettingsHelper = null;
    super.onDestroy();
  }

  @Override protected void onResume() {
    super.onResume();
    // Attached on each resume; setting it again replaces the earlier listener.
    setOnOptionValueChangeListenerToFragments(this);
  }

  @Override
  public View getNextButton() {
    return next;
  }

  private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
    OptionsFragment fragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(fragmentId);
    // If no fragment has this id, the listener is simply not set.
    if (fragment != null)
      fragment.setOnOptionValueChangeListener(listener);
  }

  private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
    setOnOptionValueChangeListenerToFragmentWithId(com.tellalio.android.argus.R.id.fragment_setup_detail, listener);
  }

  private void populateValues() {
    // Rows are added in the order height, gender, birthday, and each matching container is sized
    // right after its row is added.
    SettingsFragment fragment1 = (SettingsFragment) getSupportFragmentManager().findFragmentById(com.tellalio.android.argus.R.id.fragment_setup_detail);
    if (fragment1 != null) {
      int defaultHeight = getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.calorie_cell_height);
      mSettingsHelper.addHeight(fragment1);
      setLayoutPlacement(com.tellalio.android.argus.R.id.options_container_id, defaultHeight);
      mSettingsHelper.addGender(fragment1);
      setLayoutPlacement(com.tellalio.android.argus.R.id.option_radio_container_id, defaultHeight);
      mSettingsHelper.addBirthDay(fragment1);
      setLayoutPlacement(com.tellalio.android.argus.R.id.option_datetime_container_id, defaultHeight);
    }
  }

  private void setLayoutPlacement(int containerId, int defaultHeight) {
    View container = findViewById(containerId);
    container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
    // The padding is horizontal only; top and bottom stay zero.
    int padding = getResources().getDimensionPixelOffset(com.tellalio.android.argus.R.dimen.calories_goal_setup_span_dimen);
    container.setPadding(padding, 0, padding, 0);
  }

  @Override public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object oldValue, Object newValue) {
    // The helper applies the change first, so stride lengths and the profile sent to the
    // repository both reflect the new value.
    mSettingsHelper.onOptionValueChanged(fragment, optionId, oldValue, newValue);
    // option 3 affects the stride lengths
    if(optionId == 3) {
      updateStrideLengths();
    }
    TestProfileRepositoryImpl.INSTANCE.updateUser(mSettingsHelper.getUserProfile());
  }

  @Override public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri value) {
    // The result is whatever the helper returns for this option.
    return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, value);
  }

  private void updateStrideLengths() {
    SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(com.tellalio.android.argus.R.id.fragment_setup_detail);
    // Without the settings fragment, the stride lengths are left unchanged.
    if (settingsFragment == null) return;

    mSettingsHelper.updateStridesLength(settingsFragment);
  }

  @Override
  public void updateGoalPlanView(int goalPlanId, Float caloriGoal, String smartAssistantEF, UserProfile mUserProfile) {

  }

  @Override protected void onPause() {
    super.onPause();
    // Records this screen as "lastActivity" in the same preferences file the presenter was given.
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putString("lastActivity", getClass().getName());
    editor.commit();
  }


  @Override
  public void initBackArrow() {
    final CenteredCustomFontView backArrowTextView = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
    backArrowTextView.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
    backArrowTextView.setOnClickListener(v -> finish());

  }

  @Override
  public void setGoalTextValue() {
    TextView etv = (TextView) findViewById(com.tellalio.android.argus.R.id.goalPlanDetail);
    // Inserts the app name into the placeholder of the provide-info string; populateValues then
    // relies on mSettingsHelper, so updateUserProfile must already have run.
    etv.setText(String.format(
            getString(com.tellalio.android.argus.R.string.calories_provide_info),
                    getString(com.tellalio.android.argus.R.string.app_name)));
    populateValues();
  }

  @Override
  public void updateUserProfile(UserProfile profile) {
    // Each call replaces the helper with a new one built on the given profile.
    mUserProfile = profile;
    mSettingsHelper = new SettingsHelper(mUserProfile, this);
  }
}
