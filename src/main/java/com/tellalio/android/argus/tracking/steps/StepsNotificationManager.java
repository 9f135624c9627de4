/*
 * Builds and posts the ongoing notification for the step counter's foreground service. Each build
 * reads today's step count from the "StepCounterService" shared preferences and fills a custom
 * layout with the count, a settings icon and a ring bitmap showing progress toward 10000 steps.
 * When counting is not allowed, the count and ring are hidden and a paused message is shown. The
 * builder, paints and bitmap live on this instance and are reused, so later calls rebuild the same
 * objects rather than new ones.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.app.NotificationChannel;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;
import com.tellalio.android.argus.utils.Log;

public class StepsNotificationManager {
    private static final String LOG_TAG = "StepsNotificationManager";
    public static final String CHANNEL_ID = "step_counter";

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Reused for every build, so settings such as the large icon persist from earlier calls.
     */
    private final NotificationCompat.Builder mNotificationBuilder;
    /**
     * Used as the notification id, so each notify replaces the service's current notification.
     */
    private final int serviceId;

    /**
     * Drawing state below is created lazily by progressBitmap and kept for later calls.
     */
    private RectF mGoalBitmapRect;
    private RectF mGoalProgressRect;
    private Paint mGoalRingPaint;
    private Paint mGoalProgressPaint;
    private Integer mTextColor;
    private Bitmap mGoalBitmap;
    private Canvas mCanvas;

    public StepsNotificationManager(Context context, int serviceId) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification only appears on a created channel, so the channel is
        // registered before the builder is used; IMPORTANCE_LOW keeps updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_step_counter_channel), NotificationManager.IMPORTANCE_LOW));
        }
        this.mNotificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        this.serviceId = serviceId;
        this.context = context;
    }

    public void showActiveNotification(String timeSince) {
        showNotification(true, timeSince);
    }

    public void showNotification(boolean isCountingAllowed, String timeSince) {
        notificationManager.notify(serviceId, buildForegroundNotification(isCountingAllowed, timeSince));
    }

    public Notification buildForegroundNotification(boolean isCountingAllowed, String timeSince) {
        Log.d(LOG_TAG, "Called");
        Drawable d = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null);
        // Only a BitmapDrawable can supply a bitmap; otherwise the large icon is left as any
        // earlier call set it.
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            mNotificationBuilder.setLargeIcon(bmp);
        }
        mNotificationBuilder
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_argus)
                .setTicker(null);

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "StepCounterService", Context.MODE_PRIVATE);
        // Falls back to 0 steps when nothing has been stored yet.
        int stepsTodayCount = sharedPreferences.getInt("STEPS_TODAY_COUNT_KEY", 0);

        Intent i = new Intent(context, StepCountingSettingsActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_step_counter);
        String stepsCount = context.getString(R.string.notification_step_counter_steps_format, stepsTodayCount);
        Log.d(LOG_TAG, "In text, Counting is " + isCountingAllowed);
        contentView.setTextViewText(R.id.text_view_steps_count, stepsCount);
        contentView.setImageViewResource(R.id.notification_settings_icon, R.drawable.icon_settings_small);
        if (Build.VERSION.SDK_INT >= 21) {
        }
        contentView.setOnClickPendingIntent(R.id.notification_settings_icon, pi);

        Intent launchIntent = new Intent(context, ParseDeepLinkActivity.class);
        launchIntent.setData(DeepLinkUtils.URI_MY_ACTIVITY);
        // FLAG_UPDATE_CURRENT refreshes the existing pending intent for request code 0 instead of
        // creating a second one.
        mNotificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Fraction of the 10000-step goal, clamped to 0..1: 2500 steps gives 0.25, 12000 gives 1.
        float progress = Math.min(1, Math.max((stepsTodayCount / 10000f), 0));
        Bitmap progressBitmap = progressBitmap(progress);
        contentView.setImageViewBitmap(R.id.image_view_goal_completion, progressBitmap);

        // Counting shows the ring and count and hides the paused text; not counting does the
        // reverse.
        contentView.setViewVisibility(R.id.image_view_goal_completion, isCountingAllowed ? View.VISIBLE : View.GONE);
        contentView.setViewVisibility(R.id.text_view_steps_count, isCountingAllowed ? View.VISIBLE : View.GONE);
        contentView.setViewVisibility(R.id.text_view_steps_paused, (isCountingAllowed) ? View.GONE : View.VISIBLE);

        mNotificationBuilder.setContent(contentView);
        Notification notification = mNotificationBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            // On versions before channels, priority controls placement; from API 26 the channel
            // importance governs.
            notification.priority = Notification.PRIORITY_LOW;
        }
        // Assigning flags replaces any flags the builder set, making the notification ongoing,
        // uncancellable by the user and alert only once.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    /**
     * Draws a full ring plus a progress arc into a reused bitmap and returns that same bitmap on
     * every call.
     */
    private Bitmap progressBitmap(float progress) {
        progress = Math.min(1, Math.max(progress, 0));
        // Sizes come from dimensions once; the progress rect is inset by half the stroke so the
        // arc stays inside the bitmap, e.g. size 48 and stroke 4 give 2..46.
        if (mGoalBitmapRect == null) {
            final int viewSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.app_widget_step_counter_goal_view_size);
            mGoalBitmapRect = new RectF(0, 0, viewSize, viewSize);
            final int strokeWidth = context.getResources()
                    .getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke);
            mGoalProgressRect = new RectF(strokeWidth / 2f, strokeWidth / 2f, viewSize - strokeWidth / 2f, viewSize - strokeWidth / 2f);
        }

        // Recreated if it was never made or has been recycled, with a new canvas bound to it.
        if (mGoalBitmap == null || mGoalBitmap.isRecycled()) {
            mGoalBitmap = Bitmap.createBitmap((int) mGoalBitmapRect.width(), (int) mGoalBitmapRect.height(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mGoalBitmap);
        }

        if (mTextColor == null) {
            // Colour comes from the notification title style, falling back to the step counter
            // goal colour.
            TypedArray appearance = context.obtainStyledAttributes(R.style.TextAppearance_NotificationTitle,
                    R.styleable.TextAppearance);
            mTextColor = appearance
                    .getColor(R.styleable.TextAppearance_android_textColor, ContextCompat.getColor(context, R.color.notification_step_counter_goal));
            appearance.recycle();
        }

        if (mGoalRingPaint == null) {
            mGoalRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mGoalRingPaint.setStyle(Paint.Style.STROKE);
            mGoalRingPaint.setColor(mTextColor);
            mGoalRingPaint.setStrokeWidth(context.getResources()
                    .getDimensionPixelOffset(R.dimen.notification_step_counter_goal_ring_stroke));
        }

        if (mGoalProgressPaint == null) {
            mGoalProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mGoalProgressPaint.setStyle(Paint.Style.STROKE);
            mGoalProgressPaint.setColor(mTextColor);
            mGoalProgressPaint.setStrokeWidth(context.getResources()
                    .getDimensionPixelOffset(R.dimen.notification_step_counter_goal_progress_stroke));
        }
        // The bitmap is reused, so the previous drawing is cleared to transparent first.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Radius is half the width minus half the ring stroke, truncated to int: width 48 and
        // stroke 2 give 24 - 1 = 23.
        mCanvas.drawCircle(mGoalBitmapRect.centerX(), mGoalBitmapRect.centerY(),
                (int) (mGoalBitmapRect.centerX() - mGoalRingPaint.getStrokeWidth() / 2.0), mGoalRingPaint);
        // Starts at -90 degrees (top) and sweeps clockwise by 360 * progress, so 0.25 draws a
        // quarter circle.
        mCanvas.drawArc(mGoalProgressRect, -90, 360 * progress, false, mGoalProgressPaint);
        return mGoalBitmap;
    }
}
