/*
 * Decides on a background thread whether to offer the accelerometer test, then builds the
 * invitation dialog whose buttons record the user's answer in Config. start must run first,
 * because it sets the context and Config that showInvitationDialog uses. The decision counts
 * launches until LAUNCH_DELAY is reached and then asks the server through Uploader.check, which is
 * why it runs off the main thread.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.util.Log;

public class TestInvite {

    private static final String LOG_TAG = "TestInvite";

    private Context context;
    private Config config;

    /**
     * showDialog is called on the background thread started by start. An implementation has to
     * move to the UI thread before calling showInvitationDialog, since that builds views.
     */
    public abstract static class TestInviteCallback {
        public abstract void showDialog(TestInvite tp);
    }

    public void start(final Context c, final TestInviteCallback callback) {
        context = c;
        config = Config.get(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shouldShow())
                {
                    Log.i(LOG_TAG, "Showing invitation dialog");
                    callback.showDialog(TestInvite.this);
                }
            }
        }).start();
    }

    /**
     * Once the invitation is handled, this never shows it. Below the launch threshold it only
     * increments the count. After that it shows only when Uploader.check returns true, and any
     * network or parse error counts as false.
     */
    private boolean shouldShow() {
        boolean show = false;

        if (config.getHasLaunched()) {
            Log.i(LOG_TAG, "Dialog was shown before");
        } else {
            if (config.getLaunchCount() < Config.LAUNCH_DELAY) {
                Log.i(LOG_TAG, "Increasing launch count");
                config.increaseLaunchCount();
            } else {
                Uploader uploader = new Uploader();
                show = uploader.check();
                Log.i(LOG_TAG, show ? "No data" : "Have data");
            }
        }
        return show;
    }

    /**
     * Cancelling, pressing Yes, or pressing No without the checkbox all mark the invitation
     * handled. Pressing No with remind-me-later ticked resets the launch count, so the invitation
     * is considered again after another LAUNCH_DELAY starts.
     */
    public void showInvitationDialog() {
        final Dialog dialog = new Dialog(context);
        final CheckBox remindMeLater;
        final Button yes;
        Button no;
        dialog.setContentView(R.layout.accelerometer_test_invitation_dialog);
        dialog.setTitle(R.string.accelerometerTest_inviteTitle);
        remindMeLater = (CheckBox) dialog
                .findViewById(R.id.accelerometer_remindMeLater);
        yes = (Button) dialog.findViewById(R.id.accelerometer_yes);
        no = (Button) dialog.findViewById(R.id.accelerometer_no);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                config.setHasLaunched(true);
            }
        });

        remindMeLater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // While remind-me-later is ticked, Yes is disabled, leaving only No or cancel.
                yes.setEnabled(!isChecked);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindMeLater.isChecked()) {
                    config.resetLaunchCount();
                } else {
                    config.setHasLaunched(true);
                }
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setHasLaunched(true);
                yes.setText(context.getString(R.string.accelerometerTest_inviteWait));
                yes.setEnabled(false);
                try {
                    context.startActivity(new Intent(context, Test.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
