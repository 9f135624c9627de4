/*
 * Checks the heart-rate insights screen against a real CheckInsSyncService store while signed out.
 * The service is created directly and registered as the binder for binds to its component, so the
 * fragments reach this instance. Check-ins are inserted by calling its onStartCommand with an
 * insert action. Loading runs on the store's worker thread and posts back to the main looper, so
 * every step that triggers loading is followed by settle. Statistics are read as the value texts
 * of the statistic views, in display order.
 */
package com.tellalio.android.argus.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.main_menu.HeartRateCheckInListViewBinder;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InsightsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CheckInsSyncService service;
    /**
     * Set only by tests that build a host, so resetPremium can tear it down; it stays null
     * otherwise.
     */
    private ActivityController<FragmentActivity> host;
    private View root;

    @Before
    public void bindCheckInStore() {
        // as the application does when it starts
        ApplicationContextProvider.setApplicationContext(app);
        // signed out: the history is the device's own store
        SessionController.setDefaultSession(null);
        // Creates the service without starting it; onBind supplies the binder that binds to its
        // component name then receive.
        service = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class), service.onBind(null));
    }

    @After
    public void resetPremium() {
        // Premium status is set through a static call on UserProfile, so it is cleared here to
        // keep it out of the next test.
        UserProfile.setPremiumStatus(null);
        // Tears the host down before destroying the service, then idles the main looper so work
        // posted during teardown runs inside this test.
        if (host != null) host.pause().stop().destroy();
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the store's worker thread finish and runs what it posted to the main thread. */
    private void settle() throws InterruptedException {
        // Fifteen rounds of a 20 ms sleep give the worker about 300 ms of real time, and each idle
        // runs whatever it posted meanwhile.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void store(double value, long timestamp) {
        CheckIn checkIn = new CheckIn("heartrate", null);
        checkIn.setValue(value);
        checkIn.getPrimaryValues().put("timestamp", timestamp);
        // Delivered straight to the bound instance with start id 1 instead of through
        // startService, so the insert reaches the same store the fragments read.
        service.onStartCommand(new Intent(app, CheckInsSyncService.class)
                .putExtra(CheckInsSyncService.EXTRA_ACTION_TYPE, CheckInsSyncService.ACTION_INSERT)
                .putExtra(CheckInsSyncService.EXTRA_CHECK_IN, checkIn), 0, 1);
    }

    /** The heart-rate insights tab as the home screen's pager builds it. */
    private void showInsights() throws InterruptedException {
        HeartRateFormatter formatter = new HeartRateFormatter();
        // MIN, AVERAGE and MAX over the value field, each formatted in bpm, appear in this order
        // in the statistics row.
        InsightsFragment fragment = InsightsFragment.newInstance(InsightsFragment.newArguments(true, "heartrate", null,
                Arrays.asList(new InsightsStatistic("Low", StatisticMethod.MIN, StatisticType.VALUE, "value", formatter),
                        new InsightsStatistic("Average", StatisticMethod.AVERAGE, StatisticType.VALUE, "value", formatter),
                        new InsightsStatistic("High", StatisticMethod.MAX, StatisticType.VALUE, "value", formatter)),
                new HeartRateCheckInListViewBinder(), true));
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its view exists and its first load has
        // begun before settle waits for it.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        root = fragment.requireView();
    }

    private void click(int id) throws InterruptedException {
        root.findViewById(id).performClick();
        settle();
    }

    private String statistics() {
        ViewGroup flow = root.findViewById(R.id.flow_layout_statistics);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); i++) {
            // Joins each statistic's value text with a space, so three statistics read as, for
            // example, 60 bpm 70 bpm 80 bpm.
            text.append(((TextView) flow.getChildAt(i).findViewById(R.id.text_view_statistic_value)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Midnight today plus the given seconds, so check-ins stored at 1, 2 and 3 all fall in today
     * in that order.
     */
    private static long today(int seconds) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, seconds);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void historyListsStoredCheckInsWithLowAverageHigh() throws InterruptedException {
        store(60, today(1));
        store(80, today(2));
        store(70, today(3));
        showInsights();

        click(R.id.listViewButtonText);

        // With 60, 80 and 70 stored, MIN is 60, the average (60+80+70)/3 is 70 and MAX is 80.
        assertEquals("60 bpm 70 bpm 80 bpm", statistics());
        // the refresh reaches its views on the main thread and ends on the statistics page
        assertEquals(0, ((ViewSwitcher) root.findViewById(R.id.view_switcher_statistics)).getDisplayedChild());
        RecyclerView list = root.findViewById(R.id.list_view_insights);
        InsightsAdapter adapter = (InsightsAdapter) list.getAdapter();
        assertEquals(3, adapter.getCheckInItemCount());
        // a date header, then the newest check-in first
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("70 bpm", ((TextView) row.itemView.findViewById(R.id.text_view_title)).getText().toString());
    }

    @Test
    public void timeSpanSwitchingQueriesTheChosenRange() throws InterruptedException {
        // A reading one year back lies outside the current year, so the chosen span alone decides
        // which reading the statistics cover.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        store(80, today(1));
        store(50, lastYear.getTimeInMillis());
        showInsights();
        TextView range = root.findViewById(R.id.text_view_displayed_span_range);

        click(R.id.checkable_span_year);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), range.getText().toString());
        // Only the 80 reading is in this year, so low, average and high all equal it.
        assertEquals("80 bpm 80 bpm 80 bpm", statistics());

        click(R.id.image_button_prev_span_range);
        assertEquals(String.valueOf(lastYear.get(Calendar.YEAR)), range.getText().toString());
        // Stepping back one year leaves only the 50 reading in range.
        assertEquals("50 bpm 50 bpm 50 bpm", statistics());

        click(R.id.image_button_next_span_range);
        // Back at the current year there is no later span, so next is disabled.
        assertFalse(root.findViewById(R.id.image_button_next_span_range).isEnabled());
    }

    @Test
    public void anEmptyHistoryShowsOneEmptyViewAfterTheScreenIsBack() throws InterruptedException {
        showInsights();
        // Advances four seconds of main-looper time so delayed work from the first load has run
        // before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        host.pause().stop().restart().start().resume();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Exactly one child: the restart must not add a second empty view to the container.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.container_list_view_no_results)).getChildCount());
    }

    @Test
    public void statisticsCreatedBeforeTheirViewShowOnceTheViewIsThere() throws InterruptedException {
        store(60, today(1));
        HeartRateFormatter formatter = new HeartRateFormatter();
        InsightsStatisticsFragment fragment = InsightsStatisticsFragment.newInstance(false, "heartrate", null,
                Arrays.asList(new InsightsStatistic("Low", StatisticMethod.MIN, StatisticType.VALUE, "value", formatter)), null);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        // as a pager keeps a page that is off screen: created, with no view yet
        fragments.beginTransaction().add(android.R.id.content, fragment).setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        settle();
        fragments.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
        settle();
        root = fragment.requireView();

        assertEquals("60 bpm", statistics());
    }

    @Test
    public void monthlyReportOpensForPremiumAndPurchaseScreenOtherwise() throws InterruptedException {
        showInsights();

        click(R.id.generate_report);
        assertEquals(PremiumPurchaseActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        host.pause().resume();
        // Active premium expiring 86400000 ms, one day, from now.
        UserProfile.setPremiumStatus(new PremiumStatus(PremiumStatus.Status.ACTIVE, new Date(System.currentTimeMillis() + 86400000L)));
        click(R.id.generate_report);
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportsActivity.class.getName(), report.getComponent().getClassName());
        // The report is opened for the fragment's check-in type, passed in the type extra.
        assertEquals("heartrate", report.getStringExtra("type"));
    }
}
