/*
 * Keeps a local SQLite copy of check-ins and syncs it with the server. Every database and network
 * step is queued on a single worker thread, including saves, pushes, pulls, queries and the final
 * close, so they run one at a time in submission order. Results and change events are posted to
 * the main thread. A sync pushes the rows marked unsynced, then pulls server changes page by page,
 * starting from the last sequence number stored for each user in shared preferences. It writes
 * those changes as synced rows and tells change listeners what was added, changed or removed.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local check-in store. Check-ins are kept in SQLite; new and changed ones stay unsynced until
 * a sync has sent them to the server, which also brings the server's check-ins in. Started with
 * extras "ACTION TYPE" = "INSERT" and "CHECK IN", it stores that check-in and syncs; bound, it
 * answers queries. All database and network work runs on one worker thread, in order; results
 * come back on the main thread.
 */
public class CheckInsSyncService extends Service {

    private static final String LOG_TAG = "CheckInsSyncService";
    public static final String EXTRA_ACTION_TYPE = "ACTION TYPE";
    public static final String EXTRA_CHECK_IN = "CHECK IN";
    public static final String ACTION_INSERT = "INSERT";

    public interface OnQueryResultsListener<T> {
        void onQueryResults(T results);
    }

    public interface OnPendingSyncCheckInsCountListener {
        void onPendingSyncCheckInsCountChanged(int pendingSyncCheckInsCount);
    }

    private final CheckInsSyncServiceBinder binder = new CheckInsSyncServiceBinder(this);
    /**
     * One thread runs every task in submission order, so a save always comes before the sync
     * queued after it, and close runs after all earlier work.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let the main thread iterate over the listeners while other code adds or
     * removes them, without a concurrent-modification error.
     */
    private final List<OnPendingSyncCheckInsCountListener> pendingCountListeners = new CopyOnWriteArrayList<>();
    private final List<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>> changeListeners = new CopyOnWriteArrayList<>();
    private Store store;
    /**
     * Written on the worker and read from any thread, hence volatile.
     */
    private volatile int pendingCount;
    private volatile boolean canLoadOlder;
    /**
     * For each user id, the highest server sequence number stored here, or 0 when there is none.
     */
    private SharedPreferences sequences;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new Store(this);
        sequences = getSharedPreferences("checkins_sync", MODE_PRIVATE);
        // The first pending count and sync run on the worker, so onCreate returns without touching
        // the database.
        worker.execute(() -> {
            pendingCount = store.countPending();
            sync();
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CheckIn checkIn = intent == null ? null : intent.getParcelableExtra(EXTRA_CHECK_IN);
        // Only a start that carries a check-in and the insert action stores anything. Other starts
        // just queue the stop.
        if (checkIn != null && ACTION_INSERT.equals(intent.getStringExtra(EXTRA_ACTION_TYPE))) {
            worker.execute(() -> {
                save(checkIn);
                sync();
            });
        }
        // Queued after the insert, so the service stops only once that work is done. stopSelf with
        // a startId does nothing if a later start has arrived in the meantime.
        worker.execute(() -> stopSelf(startId));
        // If the process is killed, the service is not restarted to redeliver the intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // close is queued behind the tasks already waiting, and shutdown lets them all finish
        // while refusing new ones.
        worker.execute(store::close);
        worker.shutdown();
        super.onDestroy();
    }

    /** Stores the check-in as unsynced: it replaces the one of the same remote id, else it is added with a new id. */
    private void save(CheckIn checkIn) {
        // A check-in without a remote id gets a random UUID, which becomes its key in the store.
        if (TextUtils.isEmpty(checkIn.getRemoteId())) {
            checkIn.setRemoteId(UUID.randomUUID().toString());
        }
        List<ICheckIn> changed = new ArrayList<>();
        changed.add(checkIn);
        boolean existed = store.put(checkIn, false);
        // A new row is reported as added and a replaced one as changed. notifyChanged skips the
        // empty lists.
        notifyChanged(existed ? new ArrayList<>() : changed, existed ? changed : new ArrayList<>(), new ArrayList<>());
        updatePendingCount();
    }

    /** Sends the unsynced check-ins to the server, then stores all of the server's changes. */
    private void sync() {
        try {
            CheckIns page;
            // Each round pushes again and asks from the sequence that the previous pull stored.
            // For example, with 0 stored, a page with sequences 5 to 9 and hasMore stores 9, so
            // the next request starts from 9. The loop ends on a page with no more changes.
            do {
                page = pull(new CheckInsRequest(push()));
            } while (page.hasMore());
        } catch (APIException e) {
            Log.w(LOG_TAG, "Check-ins not synced: " + e.getMessage());
        }
    }

    /**
     * Sends the unsynced check-ins; once the server has them they are synced, and deleted ones leave
     * the store. Returns the sequence number of the last server change stored here.
     */
    private long push() throws APIException {
        Session session = SessionController.getDefaultSession();
        if (session == null) {
            // Without a session nothing is sent, and the sync or load stops here.
            throw new APIException("Not signed in");
        }
        List<CheckIn> pending = store.pending();
        if (!pending.isEmpty()) {
            // Rows are marked synced only after this call returns. If it throws, they stay pending
            // for the next sync.
            API.getInstance().callRequest(new CheckInsRequest(pending));
            store.markSynced(pending);
            updatePendingCount();
        }
        return sequences.getLong(session.getUserId(), 0);
    }

    /** Stores one page of the server's changes; check-ins deleted there leave the store. */
    private CheckIns pull(CheckInsRequest request) throws APIException {
        CheckIns page = API.getInstance().callRequest(request);
        List<ICheckIn> added = new ArrayList<>();
        List<ICheckIn> changed = new ArrayList<>();
        List<ICheckIn> removed = new ArrayList<>();
        // pull runs only after push has checked the session, within the same worker task.
        String userId = SessionController.getDefaultSession().getUserId();
        long last = sequences.getLong(userId, 0);
        for (CheckIn checkIn : page.getCheckIns()) {
            // The stored sequence only grows: it is the maximum of the previous value and each
            // entry's "sequence" property, truncated to a long.
            last = Math.max(last, (long) checkIn.getPropertyAsDouble("sequence"));
            // Server rows are stored as synced and replace any local row with the same remote id.
            // A server deletion is reported as removed only if a row existed here.
            if (!checkIn.isDeleted()) {
                (store.put(checkIn, true) ? changed : added).add(checkIn);
            } else if (store.delete(checkIn.getRemoteId())) {
                removed.add(checkIn);
            }
        }
        // apply writes to disk asynchronously, but the in-memory value changes at once, so the
        // next push reads it.
        sequences.edit().putLong(userId, last).apply();
        // Records whether another page of changes is waiting on the server.
        canLoadOlder = page.hasMore();
        notifyChanged(added, changed, removed);
        return page;
    }

    /**
     * Sends the unsynced check-ins and loads the next page of the server's changes. The server pages
     * its changes oldest first, so a newer and an older load both take the next page.
     */
    public void loadNewest(OnLoadResultsListener listener) {
        worker.execute(() -> {
            // A one-element array, so both posted lambdas can read the request. It stays null when
            // push fails, for example when the user is not signed in, and the failure listener
            // then gets null.
            CheckInsRequest[] request = new CheckInsRequest[1];
            try {
                request[0] = new CheckInsRequest(push());
                CheckIns page = pull(request[0]);
                mainHandler.post(() -> listener.onLoadResultsSuccess(request[0], page));
            } catch (APIException e) {
                mainHandler.post(() -> listener.onLoadResultsFailure(request[0], e));
            }
        });
    }

    public void loadOlder(OnLoadResultsListener listener) {
        loadNewest(listener);
    }

    /** Whether the server had more changes after the last page loaded. */
    public boolean canLoadOlder() {
        return canLoadOlder;
    }

    private void updatePendingCount() {
        // Counted on the calling thread, which is the worker in every use here.
        int count = store.countPending();
        pendingCount = count;
        // The count is captured before posting, so each listener call gets this update's value
        // even if a later update follows.
        mainHandler.post(() -> {
            for (OnPendingSyncCheckInsCountListener listener : pendingCountListeners) {
                listener.onPendingSyncCheckInsCountChanged(count);
            }
        });
    }

    /** The number of check-ins (deleted ones included) not yet sent to the server. */
    public int getPendingCheckInsCount() {
        return pendingCount;
    }

    public void addOnPendingSyncCheckInsCountListener(OnPendingSyncCheckInsCountListener listener) {
        pendingCountListeners.add(listener);
    }

    public void removeOnPendingSyncCheckInsCountListener(OnPendingSyncCheckInsCountListener listener) {
        pendingCountListeners.remove(listener);
    }

    public void queryCheckInsByTypeAsynchronously(String type, String subtype, OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByTypeAsynchronously(type, subtype, null, null, listener);
    }

    /** The check-ins of the type (and subtype, unless null) between the bounds (each may be null), newest first. */
    public void queryCheckInsByTypeAsynchronously(String type, String subtype, Long toTimestamp, Long fromTimestamp,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        List<String> args = new ArrayList<>();
        // args collects placeholder values in the order they appear in the WHERE text: the type
        // values first, then the bounds.
        query(typeCondition(type, subtype, args), toTimestamp, fromTimestamp, args, listener);
    }

    /** The check-ins matching any of the maps of "type" and, where given, "subtype". */
    public void queryCheckInsByTypesAsynchronously(List<Map<String, String>> types, Long toTimestamp, Long fromTimestamp,
                                                   OnQueryResultsListener<CheckInsCursor> listener) {
        List<String> args = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (Map<String, String> type : types) {
            conditions.add(typeCondition(type.get("type"), type.get("subtype"), args));
        }
        // An empty list of maps gives the condition "0", which matches no row. A map without
        // "subtype" matches every subtype of its type.
        query(conditions.isEmpty() ? "0" : "(" + TextUtils.join(" OR ", conditions) + ")", toTimestamp, fromTimestamp, args, listener);
    }

    public void queryCheckInsBySubTypeAsynchronously(String subtype, OnQueryResultsListener<CheckInsCursor> listener) {
        List<String> args = new ArrayList<>();
        args.add(subtype);
        // Matches the subtype under any type, with no time bounds.
        query("subtype = ?", null, null, args, listener);
    }

    private static String typeCondition(String type, String subtype, List<String> args) {
        args.add(type);
        // A null subtype leaves the subtype unconstrained, so every subtype of the type matches.
        if (subtype == null) {
            return "(type = ?)";
        }
        args.add(subtype);
        return "(type = ? AND subtype = ?)";
    }

    private static String where(String condition, Long toTimestamp, Long fromTimestamp, List<String> args) {
        // Rows marked deleted that are not yet pushed are left out of every query.
        StringBuilder where = new StringBuilder("deleted = 0 AND ").append(condition);
        // toTimestamp is the inclusive upper bound and fromTimestamp the inclusive lower one.
        // Their values follow those of the condition, matching the placeholder order.
        if (toTimestamp != null) {
            where.append(" AND timestamp <= ?");
            args.add(String.valueOf(toTimestamp));
        }
        if (fromTimestamp != null) {
            where.append(" AND timestamp >= ?");
            args.add(String.valueOf(fromTimestamp));
        }
        return where.toString();
    }

    private void query(String condition, Long toTimestamp, Long fromTimestamp, List<String> args,
                       OnQueryResultsListener<CheckInsCursor> listener) {
        String where = where(condition, toTimestamp, fromTimestamp, args);
        worker.execute(() -> {
            // The cursor is handed to the listener still open, and closing it is the listener's
            // job.
            CheckInsCursor cursor = new CheckInsCursor(store.query(where, args));
            // Counting makes SQLite run the query here on the worker, rather than on the main
            // thread at first access.
            cursor.getCount();
            mainHandler.post(() -> listener.onQueryResults(cursor));
        });
    }

    /**
     * For each statistic, its method over its property of the matching check-ins, or null when none
     * match. A check-in matches with any of the tags; no tags match all.
     */
    public void queryCheckInsStatisticsAsynchronously(Statistic[] statistics, String type, String subtype,
                                                      Long fromTimestamp, Long toTimestamp, List<String> tagIds,
                                                      OnQueryResultsListener<Number[]> listener) {
        List<String> args = new ArrayList<>();
        String where = where(typeCondition(type, subtype, args), toTimestamp, fromTimestamp, args);
        worker.execute(() -> {
            List<CheckIn> checkIns = new ArrayList<>();
            // Rows are decoded from their JSON and then filtered by tag in memory, since tags have
            // no column.
            try (Cursor cursor = store.query(where, args)) {
                for (CheckIn checkIn : CheckInsCursorKt.readCheckIns(cursor)) {
                    // tagIds must not be null, and an empty list keeps every row. For example,
                    // tags [resting] keep a check-in tagged resting and tired.
                    if (tagIds.isEmpty() || !Collections.disjoint(tagIds, checkIn.notNullTags())) {
                        checkIns.add(checkIn);
                    }
                }
            }
            Number[] results = new Number[statistics.length];
            for (int i = 0; i < statistics.length; i++) {
                Statistic statistic = statistics[i];
                // A null statistic, or no matching check-ins, leaves null in that slot.
                if (statistic == null || checkIns.isEmpty()) {
                    continue;
                }
                // MAX starts below every value and MIN above every value. Every other method
                // starts at 0 and sums.
                double result = statistic.getMethod() == StatisticMethod.MAX ? -Double.MAX_VALUE
                        : statistic.getMethod() == StatisticMethod.MIN ? Double.MAX_VALUE : 0;
                for (CheckIn checkIn : checkIns) {
                    double value = checkIn.getPropertyAsDouble(statistic.getProperty());
                    result = statistic.getMethod() == StatisticMethod.MAX ? Math.max(result, value)
                            : statistic.getMethod() == StatisticMethod.MIN ? Math.min(result, value) : result + value;
                }
                // Only AVERAGE divides the sum by the count, so values 60, 70 and 80 give 70. Any
                // other method that is not MAX or MIN returns the sum, here 210.
                results[i] = statistic.getMethod() == StatisticMethod.AVERAGE ? result / checkIns.size() : result;
            }
            mainHandler.post(() -> listener.onQueryResults(results));
        });
    }

    public void addOnCheckInsChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
        changeListeners.add(listener);
    }

    public void removeOnCheckInsChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged(List<ICheckIn> added, List<ICheckIn> changed, List<ICheckIn> removed) {
        // On the main thread, each listener gets the added, then changed, then removed events,
        // with empty lists skipped.
        mainHandler.post(() -> {
            for (ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener : changeListeners) {
                if (!added.isEmpty()) {
                    listener.onObjectsAdded(added);
                }
                if (!changed.isEmpty()) {
                    listener.onObjectsChanged(changed);
                }
                if (!removed.isEmpty()) {
                    listener.onObjectsRemoved(removed);
                }
            }
        });
    }

    /** The SQLite table of check-ins: the check-in's JSON plus the columns that queries and sync use. */
    static final class Store extends SQLiteOpenHelper {
        static final String TABLE = "checkins";

        Store(Context context) {
            // Database file checkins.db at schema version 1.
            super(context, "checkins.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // remote_id is unique, so each check-in has at most one row. The full check-in lives
            // in json, and the other columns serve the WHERE clauses and the ordering.
            db.execSQL("CREATE TABLE checkins (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id TEXT NOT NULL UNIQUE,"
                    + " type TEXT, subtype TEXT, timestamp INTEGER, deleted INTEGER NOT NULL, synced INTEGER NOT NULL,"
                    + " json TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Stores the check-in in place of the one of its remote id; true when there was one. */
        boolean put(CheckIn checkIn, boolean synced) {
            ContentValues values = new ContentValues();
            values.put("remote_id", checkIn.getRemoteId());
            values.put("type", checkIn.getType());
            values.put("subtype", checkIn.getSubtype());
            values.put("timestamp", checkIn.getTimeStamp());
            values.put("deleted", checkIn.isDeleted() ? 1 : 0);
            values.put("synced", synced ? 1 : 0);
            values.put("json", checkIn.toJson());
            SQLiteDatabase db = getWritableDatabase();
            // Updates first and inserts only when no row has this remote id. insertOrThrow throws
            // on failure instead of returning an error value.
            if (db.update(TABLE, values, "remote_id = ?", new String[]{checkIn.getRemoteId()}) > 0) {
                return true;
            }
            db.insertOrThrow(TABLE, null, values);
            return false;
        }

        Cursor query(String where, List<String> args) {
            // Every query returns rows newest first by timestamp.
            return getReadableDatabase().query(TABLE, null, where, args.toArray(new String[0]), null, null, "timestamp DESC");
        }

        List<CheckIn> pending() {
            // Unsynced rows in insertion order, deleted ones included.
            try (Cursor cursor = getReadableDatabase().query(TABLE, null, "synced = 0", null, null, null, "_id")) {
                return CheckInsCursorKt.readCheckIns(cursor);
            }
        }

        void markSynced(List<CheckIn> checkIns) {
            ContentValues values = new ContentValues();
            values.put("synced", 1);
            for (CheckIn checkIn : checkIns) {
                // A pushed deletion removes the row outright, while other rows just become synced.
                if (checkIn.isDeleted()) {
                    delete(checkIn.getRemoteId());
                } else {
                    getWritableDatabase().update(TABLE, values, "remote_id = ?", new String[]{checkIn.getRemoteId()});
                }
            }
        }

        boolean delete(String remoteId) {
            return getWritableDatabase().delete(TABLE, "remote_id = ?", new String[]{remoteId}) > 0;
        }

        int countPending() {
            // Counts every unsynced row, deleted ones included.
            return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "synced = 0");
        }
    }
}
