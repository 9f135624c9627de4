/*
 * Robolectric tests of CheckInsSyncService against a stub server, whose URI is written to
 * SecretSettingsPreferences before the service is created. The service is bound for the
 * application, so CheckinsSyncServiceConnectionHelper and the helper queries reach this same
 * instance. Check-ins go in through CheckinSyncServiceAPI, and deliverStarts then runs each queued
 * start intent. Callback results are collected by await, which idles the main looper while it
 * polls. The tests cover saving and uploading, pulling server changes and deletions, pending
 * counts while the session is rejected, update versus insert, hidden deleted entries, the day's
 * calories check-in, and tag-filtered statistics.
 */
package com.tellalio.android.argus.check_ins.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckInsSyncServiceTest {

    private Application app;
    private ServiceController<CheckInsSyncService> controller;
    /**
     * Counts across all deliverStarts calls in a test, so each start gets a new id.
     */
    private int startId;

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        server = StubServer.start(0);
        // The server URI must be set before the service is created and before any request is made.
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
        controller = Robolectric.buildService(CheckInsSyncService.class).create();
        // Bind requests for CheckInsSyncService, including the helper's, receive this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class), controller.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Resets the session so a sign-in does not carry into the next test.
        SessionController.setDefaultSession(null);
        server.stop();
    }

    private String[] signIn() {
        // user[0] keys the server's check-in store in onServer, and together with user[1] it forms
        // the session.
        String[] user = AccountRoutes.createUser(server, "c@example.com");
        SessionController.setDefaultSession(new Session(user[0], user[1]));
        return user;
    }

    /** The server's answer to a load of the service: the check-ins page, or the error. */
    private Object load() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // Success stores the check-ins page and failure stores the exception, so the caller tells
        // the two apart by type.
        controller.get().loadNewest(new OnLoadResultsListener() {
            @Override
            public void onLoadResultsSuccess(CheckInsRequest request, CheckIns checkIns) {
                result.set(checkIns);
            }

            @Override
            public void onLoadResultsFailure(CheckInsRequest request, APIException error) {
                result.set(error);
            }
        });
        return await(result);
    }

    private Map<String, ObjectNode> onServer(String userId) {
        // Returns an empty map for a user with nothing stored, so isEmpty and size work without a
        // null check.
        return server.<Map<String, ObjectNode>>store("checkins").getOrDefault(userId, Collections.emptyMap());
    }

    /** Runs the service for each start the app asked for, as Android would. */
    private void deliverStarts() {
        Intent intent;
        // Stops once the application's queue of started services is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Polls up to 500 times with a 10 ms sleep and a main looper idle each time. It returns null
     * if nothing arrived, which looks the same as a null result.
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** The stored check-ins of the type, listed through a binding as the app makes it. */
    private List<CheckIn> list(String type) throws InterruptedException {
        AtomicReference<List<CheckIn>> result = new AtomicReference<>();
        // Binds through the same helper the app uses; the query runs only once the service reports
        // that it is ready.
        CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(app);
        helper.setOnServiceReadyListener(service -> service.queryCheckInsByTypeAsynchronously(type, null,
                cursor -> result.set(CheckInsCursorKt.readCheckIns(cursor))));
        helper.bindService();
        return await(result);
    }

    /**
     * No remote id is set; the service assigns one when the check-in is stored.
     */
    private static CheckIn checkIn(String type, double value, long timestamp) {
        CheckIn checkIn = new CheckIn(type, null);
        checkIn.setValue(value);
        checkIn.getPrimaryValues().put("timestamp", timestamp);
        return checkIn;
    }

    @Test
    public void checkInIsSavedListedAndSyncedToTheServer() throws Exception {
        String[] user = signIn();
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("heartrate", 72, 1000));
        deliverStarts();

        CheckIn listed = list("heartrate").get(0);
        assertEquals(72, listed.getValue(), 0);
        // Signed in, the check-in is uploaded during its start, so nothing stays pending.
        assertEquals(0, controller.get().getPendingCheckInsCount());
        // The server copy is looked up by the remote id that the local listing carries.
        assertEquals(72, onServer(user[0]).get(listed.getRemoteId()).get("value").asDouble(), 0);
    }

    @Test
    public void serverChangesComeInAndServerDeletionsLeave() throws Exception {
        signIn();
        CheckIn a = checkIn("weight", 80, 1000);
        a.setRemoteId("a");
        CheckIn b = checkIn("weight", 81, 2000);
        b.setRemoteId("b");
        // Writes a and b straight to the server through the API, bypassing the service; load then
        // brings them in.
        API.getInstance().callRequest(new CheckInsRequest(Arrays.asList(a, b)));
        assertTrue(load() instanceof CheckIns);
        assertEquals(2, list("weight").size());

        // Marking a deleted on the server makes the next load remove the local copy.
        a.getPrimaryValues().put("deleted", true);
        API.getInstance().callRequest(new CheckInsRequest(Collections.singletonList(a)));
        load();
        List<CheckIn> weights = list("weight");
        assertEquals(1, weights.size());
        assertEquals("b", weights.get(0).getRemoteId());
    }

    @Test
    public void checkInsStayUnsyncedUntilTheServerTakesThem() throws Exception {
        // Without a session the check-in is stored but not uploaded, so it stays pending.
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("weight", 80, 1000));
        deliverStarts();
        // The listing's result is not used; the call waits for a round trip through the service.
        list("weight");
        assertEquals(1, controller.get().getPendingCheckInsCount());

        String[] user = AccountRoutes.createUser(server, "c@example.com");
        // A wrong token makes the load fail with APIException, and the pending check-in stays
        // local.
        SessionController.setDefaultSession(new Session(user[0], "expired"));
        assertTrue(load() instanceof APIException);
        assertEquals(1, controller.get().getPendingCheckInsCount());
        assertTrue(onServer(user[0]).isEmpty());

        // With the valid token the load succeeds and the pending check-in reaches the server.
        SessionController.setDefaultSession(new Session(user[0], user[1]));
        assertTrue(load() instanceof CheckIns);
        assertEquals(0, controller.get().getPendingCheckInsCount());
        assertEquals(1, onServer(user[0]).size());
    }

    @Test
    public void savingAgainUpdatesTheStoredCheckInAndANewOneIsAdded() throws Exception {
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("weight", 80, 1000));
        deliverStarts();
        CheckIn stored = list("weight").get(0);
        // A remote id exists even though no session was signed in.
        assertNotNull(stored.getRemoteId());

        stored.setValue(79);
        // The same remote id makes this an update of the stored entry, while the next insert adds
        // a second one, so there are 2 in total.
        CheckinSyncServiceAPI.createOrUpdateCheckin(app, stored);
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("weight", 78, 2000));
        deliverStarts();

        List<CheckIn> weights = list("weight");
        assertEquals(2, weights.size());
        // The listing is newest first: timestamp 2000 (value 78) comes before the updated entry at
        // 1000.
        assertEquals(78, weights.get(0).getValue(), 0);
        assertEquals(stored.getRemoteId(), weights.get(1).getRemoteId());
        assertEquals(79, weights.get(1).getValue(), 0);
    }

    @Test
    public void deletedCheckInsAreHiddenButStayPendingForTheServer() throws Exception {
        CheckIn deleted = checkIn("heartrate", 70, 1000);
        // Stored but flagged deleted, so listing counts skip it while it still waits to be
        // uploaded.
        deleted.getPrimaryValues().put("deleted", true);
        CheckinSyncServiceAPI.insertCheckin(app, deleted);
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("heartrate", 60, 2000));
        deliverStarts();

        AtomicReference<Integer> count = new AtomicReference<>();
        CheckinServiceHelper.countHeartRateCheckins().subscribe(count::set);
        // The count of 1 leaves out the deleted entry; the pending count of 2 includes it.
        assertEquals(1, (int) await(count));
        assertEquals(2, controller.get().getPendingCheckInsCount());
    }

    @Test
    public void caloriesCheckInIsTheDaysOneOrANewOne() throws Exception {
        // 24 × 3600 × 1000 = 86,400,000 ms.
        long dayMillis = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("food", 500, now - dayMillis));
        CheckinSyncServiceAPI.insertCheckin(app, checkIn("food", 700, now));
        deliverStarts();

        AtomicReference<CheckIn> today = new AtomicReference<>();
        // Of the two food check-ins, the one at now (700) is returned, not the one from the day
        // before (500).
        CheckinServiceHelper.getCaloriesCheckin(controller.get(), now).subscribe(today::set);
        assertEquals(700, await(today).getValue(), 0);

        AtomicReference<CheckIn> empty = new AtomicReference<>();
        // Three days ahead nothing is stored, so a new check-in comes back with no remote id and
        // the requested timestamp.
        CheckinServiceHelper.getCaloriesCheckin(controller.get(), now + 3 * dayMillis).subscribe(empty::set);
        assertNull(await(empty).getRemoteId());
        assertEquals(now + 3 * dayMillis, empty.get().getTimeStamp());
    }

    @Test
    public void statisticsCoverTheCheckInsWithAnyOfTheTags() throws Exception {
        // Pairs of value and tag number; the 200 entry is the only one marked deleted.
        double[][] valueAndTag = {{60, 1}, {80, 2}, {100, 3}, {200, 1}};
        for (double[] item : valueAndTag) {
            CheckIn checkIn = checkIn("heartrate", item[0], 1000);
            checkIn.getPrimaryValues().put("tags", Collections.singletonList("t" + (int) item[1]));
            checkIn.getPrimaryValues().put("deleted", item[0] == 200);
            CheckinSyncServiceAPI.insertCheckin(app, checkIn);
        }
        deliverStarts();
        Statistic[] statistics = {new Statistic(StatisticMethod.AVERAGE, StatisticType.VALUE, "value"),
                new Statistic(StatisticMethod.MAX, StatisticType.VALUE, "value"),
                new Statistic(StatisticMethod.MIN, StatisticType.VALUE, "value")};

        AtomicReference<Number[]> results = new AtomicReference<>();
        controller.get().queryCheckInsStatisticsAsynchronously(statistics, "heartrate", null, null, null,
                Arrays.asList("t1", "t2"), results::set);
        // t1 or t2 matches 60 and 80 (100 has t3, and 200 is deleted): average 70, max 80, min 60.
        assertArrayEquals(new Number[]{70.0, 80.0, 60.0}, await(results));

        AtomicReference<Number[]> none = new AtomicReference<>();
        controller.get().queryCheckInsStatisticsAsynchronously(statistics, "weight", null, null, null,
                Collections.emptyList(), none::set);
        // With no weight check-ins, each of the three statistics is null.
        assertArrayEquals(new Number[3], await(none));
    }
}
