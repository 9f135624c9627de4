/*
 * Binds the settings tab to AppParams. The Google Fit and auto-stop checkboxes write their flags,
 * the login and logout rows call into the activity, and the feedback row sends an email intent.
 * updateState copies the flags and login status back into the views. It runs before the checkbox
 * listeners are attached, so its initial setChecked calls do not write back. The controller also
 * listens to the app's shared preferences and reruns updateState on the UI thread after any
 * change.
 */
package com.tellalio.instantheartrate.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.tellalio.android.common.googlefit.GoogleFitBridge;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.InstantHeartRate;
import com.tellalio.instantheartrate.R;

public class SettingsController implements CompoundButton.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	public static final int REQUEST_CODE = 6000;
	public static final String RESULT_EXTRA = "result";
	public static final int RESULT_LOGIN = 6001;
	public static final int RESULT_LOGOUT = 6002;

	private ViewGroup view;
	InstantHeartRate context;
	CheckBox googleFit;
	CheckBox autostop;
	View feedbackView;
	View loginView;
	View logoutView;
	ProgressBar spinner;
	static boolean login = true;
	
	public SettingsController(InstantHeartRate act, ViewGroup tab_settings2) {
		context = act;
		this.view = tab_settings2;
		googleFit = (CheckBox) tab_settings2.findViewById(R.id.settings_googleFit);
		autostop = (CheckBox) tab_settings2.findViewById(R.id.settings_autostop);
		loginView = tab_settings2.findViewById(R.id.settings_login);
		logoutView = tab_settings2.findViewById(R.id.settings_logout);
		feedbackView = tab_settings2.findViewById(R.id.settings_feedback);
		spinner = (ProgressBar) tab_settings2.findViewById(R.id.settings_spinner);
		updateState();
		googleFit.setOnCheckedChangeListener(this);
		autostop.setOnCheckedChangeListener(this);
		loginView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { login(); } });
		logoutView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { logout(); } });
		feedbackView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { feedback(); } });
		AppParams.getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	protected void feedback() {
		Intent displayIntent = new Intent(Intent.ACTION_SENDTO);
		displayIntent.setData(Uri.parse(context.getString(R.string.feedback_emailMailto)));
		displayIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_emailSubject));
		// The body starts with two blank lines for the user's text, followed by the device model,
		// device id, OS release with SDK level, and the app version and package.
		displayIntent.putExtra(Intent.EXTRA_TEXT, "\n\nDevice type:" + Build.MODEL + "\nDevice id:" + AppParams.deviceId + "\nDevice firmware:" + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT  + "\nApp version:" + AppParams.version + "\nApp:" + AppParams.appPackage);
		// ACTION_SENDTO with the mailto data from resources limits the choices to apps that handle
		// that scheme, and the chooser lets the user pick one.
		context.startActivity(Intent.createChooser(displayIntent, context.getString(R.string.feedback_emailChooserTitle)));
	}

	protected void logout() {
		context.logout();
	}

	protected void login() {
		context.showLoginDialog();
	}

	private void updateState(){
		googleFit.setChecked(AppParams.googleFitEnabled);
		autostop.setChecked(AppParams.autoMeasureStop);
		boolean loggedIn = AppParams.isLoggedIn();
		// Exactly one of the login and logout rows is visible at a time, and the parent is asked
		// to lay out again so the swap takes effect.
		loginView.setVisibility( !loggedIn ? View.VISIBLE : View.GONE  );
		logoutView.setVisibility( !loggedIn ? View.GONE : View.VISIBLE );
		loginView.getParent().requestLayout();
		((ViewGroup)loginView.getParent()).forceLayout();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == autostop){
			AppParams.setAutostop(isChecked);
		}
		if(buttonView == googleFit){
			AppParams.setGoogleFitEnabled(isChecked);
			// After the flag is stored, the stored value is read back to decide whether to start
			// Google Fit authorisation.
			if(AppParams.googleFitEnabled){
				GoogleFitBridge.instance().initInstance(context);
				GoogleFitBridge.instance().authorize(new GoogleFitBridge.AuthorizationCallback() { @Override public void authorizationStatusUpdated(boolean authorized) {
					// On refusal the flag is cleared and updateState unchecks the box. That fires
					// this listener again with false, which stores false and skips authorisation.
					if(!authorized){
						AppParams.setGoogleFitEnabled(false);
						updateState();
					}
				}});
			}
		}
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key is ignored, so any preference change refreshes the whole tab; runOnUiThread
		// keeps the view changes on the UI thread.
		context.runOnUiThread(new Runnable() { @Override public void run() { updateState(); }});
	}
}
