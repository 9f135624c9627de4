/*
 * Shows the settings screen built from the preferences XML resource and attaches handlers to three
 * entries looked up by key. The login state is read from AppParams once, when the view is created.
 * That state decides both the title and summary set by initLogin and which result code the login
 * entry's click handler puts into a result Intent. The fragment registers itself as a
 * shared-preference listener in onCreateView and unregisters in onDestroyView, so it reacts to
 * changes only while its view exists. On each change it resyncs a checkbox with the stored value
 * and redraws the list.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class PreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference feedback;
    private Preference login;
	private boolean isLoggedIn = false;
    private Preference googleFit;
	public final static String RESULT_EXTRA = "result";
	/**
	 * RESULT_LOGIN and RESULT_LOGOUT are the two values the login click handler stores under
	 * RESULT_EXTRA.
	 */
	public final static int RESULT_LOGIN = 0x1771;
	public final static int RESULT_LOGOUT = 0x1772;
	public final static int REQUEST_CODE = 0x1770;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Must run before the findPreference calls below; without the inflated hierarchy they
		// return null and the listener setup that follows throws.
		addPreferencesFromResource(R.xml.preferences);
        // AppParams gets the hosting activity here, because getApplicationContext below returns
        // getActivity(). It is initialised before isLoggedIn is read from it.
        AppParams.initInstance(getApplicationContext());
        this.isLoggedIn = AppParams.isLoggedIn();
        feedback = findPreference("feedback");
        login = findPreference("test_button");
        // Depends on both login and isLoggedIn, so it has to follow their assignments.
        initLogin();
        login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the state captured when the view was created; it is not read again from
                // AppParams on click.
                if(isLoggedIn)
                {
                    Intent loginIntent = new Intent();
                    loginIntent.putExtra(RESULT_EXTRA, RESULT_LOGOUT);
                    setResult(Activity.RESULT_OK, loginIntent);
                    finish();
                }
                else
                {
                    Intent loginIntent = new Intent();
                    loginIntent.putExtra(RESULT_EXTRA, RESULT_LOGIN);
                    setResult(Activity.RESULT_OK, loginIntent);
                    finish();
                }
                return true;
            }

            private void finish() {

            }

            private void setResult(int resultOk, Intent loginIntent) {

            }
        });
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// feedback is static and needs a Context, so the hosting activity is passed in
				// explicitly.
				feedback(getActivity());
				return true;
			}
		});

        googleFit = findPreference("googleFitEnabled");
        googleFit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object checked) {
                if (checked instanceof Boolean) {
                    ((Boolean) checked).booleanValue();
                }
                return true;
            }
        });

		// Paired with the unregister call in onDestroyView, which keeps the listener from
		// outliving the view.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		return view;
	}

    /**
     * Returns the activity itself, not the application object. The result is null while the
     * fragment is detached.
     */
    private Context getApplicationContext() {
        return getActivity();
    }

    /**
     * Public so the login text can be refreshed after isLoggedIn changes; it only sets title and
     * summary and does not touch listeners.
     */
    public void initLogin()
    {
        if(isLoggedIn)
        {
            login.setTitle("Logout from Tellalio");
            login.setSummary("Logout from Tellalio");
        }
        else
        {
            login.setTitle("Login to Tellalio");
            login.setSummary("Login to tellalio");
        }
    }


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroyView();
	}

	public static void feedback(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO sends to the recipient URI taken from resources, while the subject and
		// body travel as extras.
		intent.setData(Uri.parse(context.getString(R.string.feedback_emailMailto)));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_emailSubject));
		// The two leading newlines leave room above the device details, where the user can type
		// the message.
		String msg = "\n\n"
				+ "Device type:" + android.os.Build.MODEL
				+ "\nDevice id:" + AppParams.deviceId
				+ "\nDevice firmware:" + android.os.Build.VERSION.RELEASE + "-" + android.os.Build.VERSION.SDK_INT
				+ "\nApp version:" + AppParams.version
				+ "\nApp:" + AppParams.appPackage
		;
		intent.putExtra(Intent.EXTRA_TEXT, msg);

		context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_emailChooserTitle)));
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Schedules a redraw of the fragment view before the default click handling runs.
		getView().postInvalidate();
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

		//updates setting checkbox item initially when the setting has been changed
		getView().post(new Runnable(){
			@Override
			public void run() {
				// Runs later on the UI thread through post, and finds the preference list in the
				// activity by the framework id android.R.id.list.
				ListView lv =(ListView)getActivity().findViewById(android.R.id.list);
				lv.invalidateViews();
				lv.getAdapter().getItem(0);
			}});


		// Only checkbox entries are resynced. A key with no matching preference gives null, fails
		// the instanceof check and changes nothing. A missing stored value unchecks the box
		// because of the false default.
		Preference p = findPreference(key);
		if (p instanceof CheckBoxPreference) {
			CheckBoxPreference cbp = (CheckBoxPreference) p;
			cbp.setChecked(sharedPreferences.getBoolean(key, false));

		}
	}

}
