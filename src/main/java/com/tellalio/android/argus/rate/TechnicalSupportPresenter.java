/*
 * Builds a problem-report dialog on a screen's activity and, on send, starts an e-mail intent to
 * support. The e-mail body is the user's text followed by the app version, device, Android release
 * and user id. open builds the dialog and forwards its show and dismiss events to an optional
 * listener. send starts the intent and shows a toast when no app handles it. composeEmail is
 * package-visible, so SuggestionActivity reuses the same body and address.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.settings.VersionRetriever;

/**
 * The "report a problem" dialog: the user describes the problem and the report goes out as an
 * e-mail to technical support with the app version, device and user id appended.
 */
public class TechnicalSupportPresenter {

    /**
     * Supplies the activity that hosts the dialog and starts the e-mail app.
     */
    public interface Screen {
        Activity getActivity();
    }

    /**
     * The dismiss callback comes from the dialog's dismiss listener, so it fires after send,
     * cancel or back alike.
     */
    public interface DialogStateListener {
        void onTechnicalSupportDialogShow();

        void onTechnicalSupportDialogDismiss();
    }

    /**
     * Read inside the show and dismiss lambdas, not when the dialog is built, so a listener set or
     * cleared while the dialog is open applies to later events.
     */
    @Nullable
    private DialogStateListener dialogStateListener;

    public void setDialogStateListener(@Nullable DialogStateListener listener) {
        dialogStateListener = listener;
    }

    /** Opens the report dialog on the screen, with the description prefilled when given. */
    public void open(Screen screen, @Nullable String description) {
        final Activity activity = screen.getActivity();
        final EditText input = new EditText(activity);
        input.setHint(R.string.technical_support_hint);
        if (description != null) {
            input.setText(description);
        }
        // The positive button reads the field's text at click time. The negative button passes a
        // null listener, so it only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.technical_support_report_bug)
                .setView(input)
                .setPositiveButton(R.string.technical_support_send,
                        (d, which) -> send(activity, input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            if (dialogStateListener != null) dialogStateListener.onTechnicalSupportDialogShow();
        });
        dialog.setOnDismissListener(d -> {
            if (dialogStateListener != null) dialogStateListener.onTechnicalSupportDialogDismiss();
        });
        dialog.show();
    }

    /**
     * When no app can take a mailto intent, the toast is shown instead; the dialog has already
     * closed by then, so the typed text is not kept.
     */
    private static void send(Activity activity, String description) {
        try {
            activity.startActivity(composeEmail(activity, description));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.technical_support_no_email_app, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The body gets a footer after a "---" separator, e.g. "App version: 57", then the
     * manufacturer and model, the release string, and "User: not signed in" when there is no
     * default session. ACTION_SENDTO with a bare mailto: URI limits handlers to e-mail apps, while
     * EXTRA_EMAIL carries the address.
     */
    static Intent composeEmail(Context context, String description) {
        int version = VersionRetriever.getVersionCode();
        Session session = SessionController.getDefaultSession();
        String body = description
                + "\n\n---\nApp version: " + version
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nUser: " + (session != null ? session.getUserId() : "not signed in");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.technical_support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.technical_support_subject, version));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
