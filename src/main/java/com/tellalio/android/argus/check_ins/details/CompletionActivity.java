package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * Completes a new check-in: shows what is added; Save stores it through the check-in sync service
 * and returns what the user added to it (RESULT_OK, extra CHECKIN_SOCIAL_DATA_KEY: a CheckInSocialDataBundle).
 */
public class CompletionActivity extends AppCompatActivity {

    static final String EXTRA_CHECK_IN = "CHECK_IN";
    public static final String CHECKIN_SOCIAL_DATA_KEY = "CHECKIN_SOCIAL_DATA_KEY";
    public static final int REQUEST_CODE = 2214;

    /** Opens the screen for a new check-in of this type and subtype (may be null). */
    public static void startAndCreateCheckIn(String type, String subtype, boolean newTask) {
        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, CompletionActivity.class)
                .putExtra(EXTRA_CHECK_IN, new CheckIn(type, subtype));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a finished check-in; its result comes back for {@link #REQUEST_CODE}.
     * It opens in the caller's task even with newTask, since a screen in a new task returns a
     * cancelled result at once.
     */
    public static void startActivityForResult(Activity activity, CheckIn checkIn, boolean newTask) {
        activity.startActivityForResult(createIntent(activity, checkIn), REQUEST_CODE);
    }

    static Intent createIntent(Context context, CheckIn checkIn) {
        return new Intent(context, CompletionActivity.class).putExtra(EXTRA_CHECK_IN, checkIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion);
        CheckIn checkIn = getIntent().getParcelableExtra(EXTRA_CHECK_IN);
        if (checkIn == null) {
            finish();
            return;
        }
        String what = checkIn.getSubtype() != null ? checkIn.getType() + " / " + checkIn.getSubtype() : checkIn.getType();
        ((TextView) findViewById(R.id.completion_title)).setText(what);
        findViewById(R.id.completion_save).setOnClickListener(v -> {
            startService(new Intent(this, CheckInsSyncService.class)
                    .putExtra(CheckInsSyncService.EXTRA_ACTION_TYPE, CheckInsSyncService.ACTION_INSERT)
                    .putExtra(CheckInsSyncService.EXTRA_CHECK_IN, checkIn));
            setResult(Activity.RESULT_OK, new Intent().putExtra(CHECKIN_SOCIAL_DATA_KEY, new CheckInSocialDataBundle(checkIn.getNote())));
            finish();
        });
    }
}
