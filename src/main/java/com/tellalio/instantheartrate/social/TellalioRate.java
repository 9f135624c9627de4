package com.tellalio.instantheartrate.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.Utils;
import com.tellalio.instantheartrate.PreferencesFragment;
import com.flurry.android.FlurryAgent;

import java.util.Random;

/**
 * Helper class providing A/B test for market rating dialog or customer feedback dialog.
 */
public class TellalioRate {
	/**
	 * Constant representing number of milliseconds in one day.
	 */
	private static final int DAY_MS = 24 * 60 * 60 * 1000;
	/**
	 * Constant for days display mode.
	 */
	public static final int TYPE_DAYS = 0;
	/**
	 * Constant for uses counter display mode.
	 */
	public static final int TYPE_USES = 1;
	/**
	 * Constant for display market rating dialog after first uses coutner event.
	 */
	public static final int TYPE_USES_FIRST = 2;
	/**
	 * Default title for rating dialog.
	 */
	private static final String DEFAULT_TITLE = "Please take a moment to rate our app";
	/**
	 * Default later text for rating dialog.
	 */
	private static final String DEFAULT_LATER = "Later";
	/**
	 * Name of shared preferences which will be used for storing the data.
	 */
	private static final String PREF = "TellalioRate";
	/**
	 * Key for delay type.
	 * @see #TYPE_DAYS
	 * @see #TYPE_USES
	 * @see #TYPE_USES_FIRST
	 */
	private static final String PREF_DELAY_TYPE = "delayType";
	/**
	 * Key for delay in days.
	 */
	private static final String PREF_DELAY_DAYS = "delayDays";
	/**
	 * Key for delay in uses.
	 */
	private static final String PREF_DELAY_USES = "delayUses";
	/**
	 * Key for current launch count.
	 */
	private static final String PREF_LAUNCH_COUNT = "launchCount";
	/**
	 * Key for first launch date.
	 */
	private static final String PREF_LAUNCH_DATE = "launchDate";
	/**
	 * Key for whether the dialog was shown.
	 */
	private static final String PREF_WAS_SHOWN = "wasShown";
	/**
	 * Key for how many times the dialog was shown.
	 */
	private static final String PREF_WAS_SHOWN_CNT = "wasShownInt";
	/**
	 * Shared preferences.
	 */
	private SharedPreferences preferences;

	/**
	 * Dialog view displaying rating stars, title and later button.
	 */
	private class DialogView extends FrameLayout {
		private RatingBar stars; 
		private TextView later; 
		private TextView title;
		private Utils utils;

		public DialogView( Context c, String titleText, String laterText ) {
			super(c);
			utils = Utils.getInstance( c );
			title = new TextView( c );
			title.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
			title.setPadding( utils.dp2px( 10 ), utils.dp2px( 10 ), utils.dp2px( 10 ), utils.dp2px( 10 ) );
			title.setGravity( Gravity.CENTER_HORIZONTAL );
			title.setText( titleText == null ? DEFAULT_TITLE : titleText );
			addView( title );
			
			stars = new RatingBar( c );
			stars.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
			stars.setPadding( 0, utils.dp2px( 5 ), 0, utils.dp2px( 5 ) );
			stars.setNumStars( 5 );
			stars.setStepSize( 1.0f );
			stars.setMax( 5 );
			addView( stars );
			
			later = new TextView( c );
			later.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
			later.setText( laterText == null ? DEFAULT_LATER : laterText );
			later.setPadding( utils.dp2px( 10 ), utils.dp2px( 10 ), utils.dp2px( 10 ), utils.dp2px( 10 ) );
			later.setGravity( Gravity.CENTER_HORIZONTAL );
			addView( later );
		}

        /**
         * Sets listener for click event on Later button.
         * @param listener Listener
         */
		public void setOnLaterClickedListener( View.OnClickListener listener ) {
			this.later.setOnClickListener(listener);
		}

        /**
         * Sets listener which will be called when user chooses some number of stars.
         * @param listener Listener.
         */
		public void setOnRatingBarChangedListener( RatingBar.OnRatingBarChangeListener listener ) {
			this.stars.setOnRatingBarChangeListener(listener);
		}

		/**
		 * Calculates overall height for the layout as sum of title, stars and later view heights.
		 * Width is used as is.
		 */
		@Override
		protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
            /* Measure children */
			title.measure(widthMeasureSpec, heightMeasureSpec);
			stars.measure(widthMeasureSpec, heightMeasureSpec);
			later.measure(widthMeasureSpec, heightMeasureSpec);
			int hSum = 0;
            /* Sum children heights independently */
			hSum += title.getMeasuredHeight();
			hSum += stars.getMeasuredHeight();
			super.onMeasure( widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(hSum + later.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		/** 
		 * Layouts children in vertical layout mode, so each of it appears under previous one horizontally aligned.
		 */
		@Override
		protected void onLayout( boolean changed, int left, int top, int right, int bottom) {
			int w = right - left;
			int h = bottom - top;
			int cx = w/2;
			int cy = top + h/2;
			title.layout(0, 0, w, title.getMeasuredHeight());
			stars.layout( cx - stars.getMeasuredWidth()/2, title.getBottom(), cx + stars.getMeasuredWidth()/2, title.getBottom() + stars.getMeasuredHeight() );
			later.layout( cx - later.getMeasuredWidth()/2, stars.getBottom(), cx + later.getMeasuredWidth()/2, stars.getBottom() + later.getMeasuredHeight() );
		}
	}


	/**
	 * Counters and flags live in the private "TellalioRate" preferences, so every instance shares
	 * them.
	 */
	public TellalioRate(Context context) {
		preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}


    /**
     * Shows rating dialog, if conditions are satisfied.
     * @param context application context.
     * @param title rate app question.
     * @param laterText later button text.
     * @param rateText rate button text.
     */
	public void rate(Context context, String title, String laterText, String rateText) {
		if (check()) {
			showDialog(context, title == null ? DEFAULT_TITLE : title, laterText == null ? DEFAULT_LATER : laterText, rateText);
		}
	}

	/**
	 * Checks conditions which should lead to showing market rating dialog.
	 * @return true if the dialog should be shown.
	 */
	private boolean check() {
		// Defaults when unset: days mode, 10 uses, 3 days.
		int launchCount = preferences.getInt(PREF_LAUNCH_COUNT, 0);
		int delayType = preferences.getInt(PREF_DELAY_TYPE, TYPE_DAYS);
		int delayUses = preferences.getInt(PREF_DELAY_USES, 10);
		int delayDays = preferences.getInt(PREF_DELAY_DAYS, 3);
		long launchDate = System.currentTimeMillis();
		// The first check stores now as the launch date. With 3 days the days condition holds once
		// now passes launchDate + 259,200,000 ms.
		if (preferences.contains(PREF_LAUNCH_DATE)) {
			Log.i("Launch date was " + preferences.getLong(PREF_LAUNCH_DATE, System.currentTimeMillis()));
			launchDate = preferences.getLong(PREF_LAUNCH_DATE, System.currentTimeMillis());
		}
		else {
			Log.i("Setting launch date to " + launchDate);
			preferences.edit().putLong(PREF_LAUNCH_DATE, launchDate).commit();
		}
		switch (delayType) {
		case TYPE_DAYS:
			if (!checkWasShown()) {
				// The cast comes before the multiply so it happens in long. In int, DAY_MS * 25 =
				// 2,160,000,000 would overflow past 2,147,483,647.
				long delayTime = (long) DAY_MS * delayDays;
				if (checkDays(delayDays, launchDate )) {
					FlurryAgent.logEvent("rate.delay_days");
					Log.i("Time to show rate dialog");
					return markAsShown();
				}
				else {
					Log.i("Remaining time: " + ((launchDate + delayTime) - System.currentTimeMillis()));
				}
			}
			break;
		case TYPE_USES:
			if (!checkWasShown()) {
				if (checkUses(launchCount, delayUses)) {
					FlurryAgent.logEvent("rate.delay_measurements");
					Log.i("Use countdown finished");
					return markAsShown();
				}
				else {
					Log.i(String.format("Launch %s from %s", launchCount, delayUses ));
				}
			}
			break;
		// In this mode the uses limit must be passed first. The first showing (count 0) restamps
		// the launch date. The second (count 1) waits delayDays from that stamp. After that, every
		// pass only bumps the count and returns false, so the dialog never shows again.
		case TYPE_USES_FIRST:
			if (checkUses(launchCount, delayUses)) {
				if (checkWasShownCount() == 1) {
					if (checkDays( delayDays, launchDate )) {
						FlurryAgent.logEvent("rate.delay_days");
						Log.i("Time to show rate dialog");
						return markAsShown();
					}
				}
				else if (checkWasShownCount() == 0 && !checkWasShown()) {
					FlurryAgent.logEvent("rate.delay_measurements");
					Log.i("Use countdown finished");
					// Restamping makes the second showing's day delay count from the first
					// showing.
					preferences.edit().putLong(PREF_LAUNCH_DATE, System.currentTimeMillis()).commit();
					return markAsShown();
				}
				else {
					markAsShown();
				}
			}
			break;
		default:
			// An unknown type shows the dialog on every check, without marking it shown or
			// counting the launch.
			Log.i("Unknown delay type, show the dialog");
			return true;
		}
		// The launch count rises only on checks that do not show the dialog, because showing
		// returns early.
		increaseLaunchCount();
		return false;
	}
	
	/**
	 * Checks days delay constraint.
	 * Takes launch date and adds number of days, so it checks, whether now is later than that. 
	 * @param delayDays maximum delay. We should check, whether we have passed this number of days; -1 disables the check.
	 * @param launchDate initial date.
	 * @return true if the delay has passed or is disabled.
	 */
	private boolean checkDays( int delayDays, long launchDate ) {
		// -1 disables the check. Other negative values move the deadline before the launch date.
		if ( delayDays != -1) {
			long delayTime = (long) DAY_MS * delayDays;
			return System.currentTimeMillis() > (launchDate + delayTime);
		}
		return true;
	}
	
	/**
	 * Checks uses delay constraint.
	 * Checks whether current launch coutner has exceeded number of uses it should exceed before the app is to be rated.
	 * @param launchCount current launch count.
	 * @param delayUses uses delay.
	 * @return true if the launch count exceeds the uses delay.
	 */
	private boolean checkUses( int launchCount, int delayUses ) {
		// Strictly greater. With delayUses 10 and the count starting at 0, the 12th counted check
		// (count 11) is the first to pass.
		return launchCount > delayUses;
	}

    /**
     * Shows random dialog (stars rating dialog or rate/later selection dialog).
     * @param context context used to build the dialog.
     * @param titleText dialog title.
     * @param laterText later button text.
     * @param rateText rate button text.
     */
	private void showDialog(final Context context, String titleText, String laterText, String rateText) {
		// Each call picks a variant independently, so one user can see both variants across
		// showings.
		Random rand = new Random();
		boolean choice = rand.nextBoolean();
		if (choice) {
			FlurryAgent.logEvent("rate.a");
			showStarsDialog( context, titleText, laterText );
		}
		else {
			FlurryAgent.logEvent("rate.b");
			showSelectionDialog( context, titleText, laterText, rateText );
		}
	}


	private void showStarsDialog( final Context context, String titleText, String laterText ) {
		DialogView dialog = new DialogView( context, titleText, laterText );
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialog);
		final AlertDialog alertDialog = builder.create();
		dialog.setOnRatingBarChangedListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				FlurryAgent.logEvent("rate.a.rating." + (int) rating );
				// Ratings below 3, including 0, open feedback, and 3–5 open the store. fromUser is
				// not checked, so any rating change triggers this.
				if( rating < 3 ) {
					PreferencesFragment.feedback( context );
					alertDialog.dismiss();
				}
				else {
					launchRate( context );
					alertDialog.dismiss();
				}
			}
		});
		dialog.setOnLaterClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("rate.a.later");
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	private void showSelectionDialog( final Context context, String titleText, String laterText, String rateText )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setNegativeButton( laterText, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						FlurryAgent.logEvent("rate.b.later");
						dialog.dismiss();
					}
		}).setPositiveButton( rateText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgent.logEvent("rate.b.rate");
				launchRate(context);
				dialog.dismiss();
			}
		}).setTitle(titleText).setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void launchRate(Context context) {
		// Opens the store page for this app's own package name.
		Intent market = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName()));
		market.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		context.startActivity(market);
	}

	private int increaseLaunchCount() {
		Log.i("Increasing launch count");
		int launchCount = preferences.getInt(PREF_LAUNCH_COUNT, 0);
		// commit writes synchronously, and the incremented value is returned.
		preferences.edit().putInt(PREF_LAUNCH_COUNT, ++launchCount).commit();
		return launchCount;
	}

	private boolean markAsShown() {
		Log.i("Marking dialog as shown");
		// The count increment and the flag are written in one commit.
		preferences.edit().putInt(PREF_WAS_SHOWN_CNT, preferences.getInt(PREF_WAS_SHOWN_CNT, 0) + 1).putBoolean(PREF_WAS_SHOWN, true).commit();
		return true;
	}

	private boolean checkWasShown() {
		return preferences.getBoolean(PREF_WAS_SHOWN, false);
	}

	private int checkWasShownCount() {
		return preferences.getInt( PREF_WAS_SHOWN_CNT, 0 );
	}

	/**
	 * Setters persist at once and take effect on the next check.
	 */
	public void setDelayDays(int days) {
		preferences.edit().putInt(PREF_DELAY_DAYS, days).commit();
	}

	public void setDelayUses(int uses) {
		preferences.edit().putInt(PREF_DELAY_USES, uses).commit();
	}

	public void setDelayType(int type) {
		preferences.edit().putInt(PREF_DELAY_TYPE, type).commit();
	}

	/**
	 * The shown count is kept, so TYPE_USES_FIRST still counts earlier showings after a reset.
	 */
	public void reset() {
		Log.i("Reseting counters");
		preferences.edit()
		.putInt(PREF_LAUNCH_COUNT, 0).putLong( PREF_LAUNCH_DATE, System.currentTimeMillis() )
		.commit();
		clearWasShown();
	}

	public void clearWasShown() {
		Log.i("Clearing dialog shown flag");
		// Removes only the flag. The shown count stays.
		preferences.edit().remove(PREF_WAS_SHOWN).commit();
	}
}
