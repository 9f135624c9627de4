/*
 * Builds the selected day's plan rows by zipping the user's curriculum with the stored check-ins
 * of the daily goal types. It also keeps the set of days, in a window around the selection, that
 * have a check-in for every goal type. init must run first, because refresh and refreshDaysCache
 * return early without the goal types repository it creates. Taps do not start screens; they push
 * values into publish subjects that the screen reads through the getters. Lesson completion is
 * kept both in today's logged items and in a stored set of lesson ids that feeds the lessons book.
 */
package com.tellalio.android.argus.diabetesCalendar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRepository;
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarBaseItem;
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem;
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel;
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType;
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType;
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem;
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel;
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanService;
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableViewModel;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import kotlin.Pair;

/**
 * The plan of the selected day: the curriculum's lesson of that day, one goal row per daily goal
 * type (done once a check-in of its type exists that day), the medicine doses logged, and a setup
 * row while the user has set no goals. Days on which every daily goal was met get a completion marker.
 * Taps are handed to the screen as the start requests below.
 */
public class DiabetesCalendarViewModel extends DisposableViewModel {
    private static final String LOG_TAG = DiabetesCalendarViewModel.class.getName();
    /**
     * A fixed 24-hour span in milliseconds, used only to size the window of refreshDaysCache. Day
     * boundaries elsewhere come from the calendar in the system zone.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The key of today's completed items that holds the day they belong to. */
    private static final String DAY_KEY = "day";
    /** The ids of the lessons completed on their day, kept for the lessons book. */
    private static final String COMPLETED_LESSONS_KEY = "gb_plan_completed_lessons";
    /**
     * Each week section of the lessons book holds up to this many lessons, and the last section
     * may be shorter.
     */
    private static final int LESSONS_PER_SECTION = 7;

    /**
     * Midnight of the selected day in the system zone, set by init. It is exposed as mutable, so
     * the screen can change it and then call refresh.
     */
    private final MutableLiveData<Date> selectedDate = new MutableLiveData<>();
    private final MutableLiveData<List<DiabetesCalendarBaseItem>> todayDiabetesPlans = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshCalendarDays = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<List<LesssonsBookDataItem>> lessonsBookData = new MutableLiveData<>();
    /**
     * Lets getLessonsBookData start the load only on its first call.
     */
    private boolean lessonsBookRequested;

    /**
     * Each subject carries one kind of start request to the screen. A value emitted while no one
     * is subscribed is not replayed.
     */
    private final PublishSubject<Long> startMedicineGoalListActivityWithTimestamp = PublishSubject.create();
    private final PublishSubject<Object> startMedicineGoalListActivity = PublishSubject.create();
    private final PublishSubject<Pair<String, CurriculumLessonModel>> startWebViewActivityForCurriculum = PublishSubject.create();
    private final PublishSubject<Long> startLoggingActivity = PublishSubject.create();
    private final PublishSubject<Long> startLoggingActivityForCarbs = PublishSubject.create();
    private final PublishSubject<Object> startProfileGoalsActivity = PublishSubject.create();
    private final PublishSubject<Integer> startProfileGoalsActivityWithPage = PublishSubject.create();
    private final PublishSubject<String> startMultiCheckinActivity = PublishSubject.create();
    private final PublishSubject<Long> startAddFoodActivity = PublishSubject.create();

    private final GlucosePlanService glucosePlanService = new GlucosePlanServiceImpl();
    private final UserProfileRepository userProfileRepository = new UserProfileRepositoryImpl();
    /**
     * Local dates that show a completion marker. refreshDaysCache rewrites every date in its
     * window and leaves dates outside it unchanged.
     */
    private final Set<LocalDate> completedDays = new HashSet<>();
    /**
     * Null until init runs, so it also serves as the flag that init has already run.
     */
    private DiabetesGoalTypesRepository goalTypesRepository;

    public DiabetesCalendarViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Can be overridden so that another set of daily goal types drives both the plan and the
     * markers.
     */
    protected DiabetesGoalTypesRepository createDiabetesGoalTypesRepository() {
        return new DiabetesGoalTypesRepository.Default();
    }

    /** Selects today and marks the days around it; later calls keep the selection. */
    public void init() {
        // Later calls return here, so a date the user has picked is kept.
        if (goalTypesRepository != null) return;
        goalTypesRepository = createDiabetesGoalTypesRepository();
        selectedDate.setValue(new Date(startOfDay(System.currentTimeMillis())));
        refreshDaysCache(selectedDate.getValue());
    }

    /** The lessons from the curriculum's first day to today, a section a week. */
    private void loadLessonsBook() {
        disposeOnDetach(userProfileRepository.getUser()
                .flatMap(user -> curriculumOf(user.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(curriculum -> {
                    List<LesssonsBookDataItem> sections = new ArrayList<>();
                    if (curriculum.getStartDate() != null) {
                        // The default is an empty set, so when nothing is stored no lesson counts
                        // as completed.
                        Set<String> completed = lessonPreferences().getStringSet(COMPLETED_LESSONS_KEY, new HashSet<>());
                        // Lessons are numbered from 1 on the start date. For example, a start ten
                        // days before today gives 11 days: lessons 1 to 7 form week one and
                        // lessons 8 to 11 form week two. A start after today gives an empty book.
                        long days = ChronoUnit.DAYS.between(LocalDate.parse(curriculum.getStartDate()), localDate(System.currentTimeMillis())) + 1;
                        List<CurriculumLessonModel> lessons = new ArrayList<>();
                        for (int number = 1; number <= days; number++) {
                            lessons.add(lesson(curriculum, number, completed.contains(curriculum.getCurriculumId() + "-" + number)));
                            // A section is closed when it holds seven lessons or when the last day
                            // is reached. Its title uses the number of sections so far plus one.
                            if (lessons.size() == LESSONS_PER_SECTION || number == days) {
                                sections.add(new LesssonsBookDataItem(getApplication().getString(R.string.lessons_book_week, sections.size() + 1), lessons));
                                lessons = new ArrayList<>();
                            }
                        }
                    }
                    lessonsBookData.setValue(sections);
                }, error -> Log.e(LOG_TAG, "Lessons book not loaded", error)));
    }

    /** Opens the page of a lesson of the lessons book. */
    public void onLessonsBookItemClick(CurriculumLessonModel lesson) {
        startWebViewActivityForCurriculum.onNext(new Pair<>(lesson.getId(), lesson));
    }

    /** Loads the plan of the selected day. */
    public void refresh() {
        Date date = selectedDate.getValue();
        // Nothing loads before init has run or while no date is selected.
        if (date == null || goalTypesRepository == null) return;
        long from = startOfDay(date.getTime());
        // The end is the next calendar day's midnight minus one millisecond, rather than from plus
        // 24 hours, so a 23- or 25-hour day is still covered exactly.
        long to = localDate(from).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
        List<DiabetesGoalType> goalTypes = goalTypesRepository.getDailyCheckinTypes();
        loading.setValue(true);
        // The curriculum and the check-ins load together, and the plan is built only when both
        // arrive. An error in either keeps the previous plan and only clears the loading flag.
        disposeOnDetach(userProfileRepository.getUser()
                .flatMap(user -> Single.zip(curriculumOf(user.getId()), loadCheckIns(goalTypes, from, to),
                        (curriculum, checkIns) -> buildPlan(from, user, curriculum, checkIns, goalTypes)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    todayDiabetesPlans.setValue(items);
                    loading.setValue(false);
                }, error -> {
                    Log.e(LOG_TAG, "Plan not loaded", error);
                    loading.setValue(false);
                }));
    }

    public void onUserRefresh(Activity activity) {
        refresh();
        // Besides reloading the plan, a pull to refresh also recomputes the completion markers
        // around the selected date.
        if (selectedDate.getValue() != null) refreshDaysCache(selectedDate.getValue());
    }

    public void onStart(Activity activity) {
        refresh();
    }

    public void onStop() {
        // Hides the loading indicator when the screen stops, even if a load is still running.
        loading.setValue(false);
    }

    /** Google Fit adds check-ins of its own, so the plan and the markers are loaded again. */
    public void googleFitEnabled(Activity activity) {
        onUserRefresh(activity);
    }

    public void googleFitDisabled() {
        onUserRefresh(null);
    }

    /** Finds the days within a month of the given date on which every daily goal was met. */
    public void refreshDaysCache(Date date) {
        if (goalTypesRepository == null) return;
        List<DiabetesGoalType> goalTypes = goalTypesRepository.getDailyCheckinTypes();
        // The window starts 31 DAY spans before the selected day's midnight and covers 63 of them,
        // reaching about a month on either side.
        long from = startOfDay(date.getTime()) - 31 * DAY;
        disposeOnDetach(loadCheckIns(goalTypes, from, from + 63 * DAY - 1)
                .subscribe(checkIns -> {
                    Map<LocalDate, Set<DiabetesGoalType>> metByDay = new HashMap<>();
                    for (CheckIn checkIn : checkIns) {
                        // Check-ins that match no goal type are ignored, and each day's set holds
                        // a goal type once, however many check-ins it has.
                        DiabetesGoalType goal = goalOf(checkIn, goalTypes);
                        if (goal == null) continue;
                        LocalDate day = localDate(checkIn.getTimeStamp());
                        if (!metByDay.containsKey(day)) metByDay.put(day, new HashSet<>());
                        metByDay.get(day).add(goal);
                    }
                    for (LocalDate day = localDate(from); day.isBefore(localDate(from + 63 * DAY)); day = day.plusDays(1)) {
                        Set<DiabetesGoalType> met = metByDay.get(day);
                        // A day is marked only when its set holds every goal type. With the four
                        // default types, a day with check-ins of three types stays unmarked. A day
                        // with no check-ins loses any older marker.
                        if (met != null && met.size() == goalTypes.size()) completedDays.add(day); else completedDays.remove(day);
                    }
                    // Signals the calendar to redraw its days, which query
                    // shouldDisplayCompletionIndicatorFor.
                    refreshCalendarDays.setValue(true);
                }, error -> Log.e(LOG_TAG, "Days not marked", error)));
    }

    public boolean shouldDisplayCompletionIndicatorFor(LocalDate date) {
        return completedDays.contains(date);
    }

    /** Opens the lesson's page; a lesson of today counts as done once opened. */
    public void onLessonItemClick(BaseDiabetesDataItem item, boolean nextLessonBtn) {
        CurriculumLessonModel lesson = item.getLesson();
        if (lesson == null) return;
        // Only a row on today's plan records the lesson as done. Rows of other days open the page
        // without recording anything.
        if (item.getTimestampWithoutTime() != null && item.getTimestampWithoutTime() == startOfDay(System.currentTimeMillis())) {
            // The lesson id is the curriculum id and the lesson number joined by a hyphen, which
            // is the same key buildPlan looks up to show the row as done.
            HashMap<String, Object> done = todaysCompletedItems();
            done.put(lesson.getId(), true);
            glucosePlanService.saveLoggedItemsForToday(getApplication(), done);
            // The stored set is copied before adding, because a set returned by getStringSet must
            // not be modified in place.
            Set<String> completed = new HashSet<>(lessonPreferences().getStringSet(COMPLETED_LESSONS_KEY, new HashSet<>()));
            completed.add(lesson.getId());
            lessonPreferences().edit().putStringSet(COMPLETED_LESSONS_KEY, completed).apply();
            // Reloads the plan so the lesson row shows its check mark.
            refresh();
        }
        // The page gets the lesson's own parameters plus whether to offer a next-lesson button,
        // and the model sent is always marked completed.
        Map<String, Object> parameters = new LinkedHashMap<>(lesson.getMap());
        parameters.put("nextLessonBtn", nextLessonBtn);
        startWebViewActivityForCurriculum.onNext(new Pair<>(lesson.getId(),
                new CurriculumLessonModel(lesson.getId(), lesson.getNumber(), true, parameters)));
    }

    public void onGlucoseGoalClick(long timestamp) {
        startLoggingActivity.onNext(timestamp);
    }

    public void onConsumedCaloriesGoalClick(long timestamp) {
        startAddFoodActivity.onNext(timestamp);
    }

    public void onBloodPressureGoalClick() {
        startMultiCheckinActivity.onNext(DiabetesDataItemSubType.BLOOD_PRESSURE.getCheckInType());
    }

    public void onMedicineGoalClick(long timestamp) {
        startMedicineGoalListActivityWithTimestamp.onNext(timestamp);
    }

    public void onMyMedicationClick() {
        startMedicineGoalListActivity.onNext(true);
    }

    /** Heart rate has no screen of its own here; the tab's host measures it. */
    public void onHeartRateClick() {
    }

    /** Opens the goals, where the user sets them up. */
    public void onSetupItemClick() {
        startProfileGoalsActivity.onNext(true);
    }

    private List<DiabetesCalendarBaseItem> buildPlan(long day, UserProfile user, UserCurriculumModel curriculum,
                                                     List<CheckIn> checkIns, List<DiabetesGoalType> goalTypes) {
        List<DiabetesCalendarBaseItem> items = new ArrayList<>();
        // Rows of today carry the current time, and rows of any other day carry that day's
        // midnight.
        boolean today = day == startOfDay(System.currentTimeMillis());
        long timestamp = today ? System.currentTimeMillis() : day;
        if (curriculum.getStartDate() != null) {
            // The lesson number counts from 1 on the start date. For example, a start two days
            // before the selected day gives lesson 3. A day before the start gives a number below
            // 1 and no lesson row.
            long number = ChronoUnit.DAYS.between(LocalDate.parse(curriculum.getStartDate()), localDate(day)) + 1;
            if (number >= 1) {
                // A lesson can show as done only on today's plan, because completions are not
                // looked up for past days.
                boolean done = today && todaysCompletedItems().containsKey(curriculum.getCurriculumId() + "-" + number);
                items.add(new DiabetesCalendarBaseItem(new BaseDiabetesDataItem(DiabetesDataItemType.LESSON, null,
                        getApplication().getString(R.string.plan_lesson, number), done, timestamp,
                        lesson(curriculum, (int) number, done))));
            }
        }
        for (DiabetesGoalType goal : goalTypes) {
            DiabetesDataItemSubType subType = DiabetesDataItemSubType.Companion.of(goal.getType());
            int logged = 0;
            // Each check-in counts only toward the first goal type it matches, so it adds to at
            // most one row.
            for (CheckIn checkIn : checkIns) if (goalOf(checkIn, goalTypes) == goal) logged++;
            // A goal row is done as soon as one matching check-in falls on the day.
            items.add(new DiabetesCalendarBaseItem(new BaseDiabetesDataItem(DiabetesDataItemType.GOAL, subType,
                    getApplication().getString(goalTitle(subType)), logged > 0, timestamp, null)));
            // Only medicine gets an extra row, with the dose count formatted through the plural
            // resources.
            if (subType == DiabetesDataItemSubType.MEDICINE && logged > 0) {
                items.add(new DiabetesCalendarBaseItem(new BaseDiabetesDataItem(DiabetesDataItemType.DETAILS, subType,
                        getApplication().getResources().getQuantityString(R.plurals.plan_doses_logged, logged, logged), true, timestamp, null)));
            }
        }
        // The setup row appears whenever the profile lists no goals, whatever the daily goal types
        // are.
        if (user.getGoals() == null || user.getGoals().isEmpty()) {
            items.add(new DiabetesCalendarBaseItem(new BaseDiabetesDataItem(DiabetesDataItemType.SETUP, null,
                    getApplication().getString(R.string.plan_set_up_goals), false, timestamp, null)));
        }
        return items;
    }

    /** Lesson number of the curriculum, with the parameters its page is opened with. */
    private static CurriculumLessonModel lesson(UserCurriculumModel curriculum, int number, boolean completed) {
        // Insertion order is kept, so the page parameters come out as the curriculum id and then
        // the lesson number.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("curriculumId", curriculum.getCurriculumId());
        parameters.put("lesson", number);
        return new CurriculumLessonModel(curriculum.getCurriculumId() + "-" + number, number, completed, parameters);
    }

    /** The page of a curriculum lesson on the server. */
    public static Uri lessonPage(Context context, String lessonId) {
        // Appends the curriculums path to the server address from the settings and adds the lesson
        // id as the id query parameter.
        return SecretSettingsPreferences.getInstance(context).getServerUri().buildUpon()
                .appendEncodedPath("curriculums/").appendQueryParameter("id", lessonId).build();
    }

    private SharedPreferences lessonPreferences() {
        return getApplication().getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE);
    }

    private static int goalTitle(DiabetesDataItemSubType subType) {
        // A goal type with no known subtype gets the generic title.
        if (subType == null) return R.string.plan_goal_other;
        switch (subType) {
            case GLUCOSE: return R.string.plan_goal_glucose;
            case CONSUMED_CALORIES: return R.string.plan_goal_food;
            case BLOOD_PRESSURE: return R.string.plan_goal_blood_pressure;
            case MEDICINE: return R.string.plan_goal_medicine;
            default: return R.string.plan_goal_heart_rate;
        }
    }

    private static DiabetesGoalType goalOf(CheckIn checkIn, List<DiabetesGoalType> goalTypes) {
        for (DiabetesGoalType goal : goalTypes) {
            // A goal with a null subtype accepts check-ins of any subtype, and the first goal in
            // list order that matches is returned.
            if (goal.getType().equals(checkIn.getType())
                    && (goal.getSubtype() == null || goal.getSubtype().equals(checkIn.getSubtype()))) return goal;
        }
        return null;
    }

    /** The user's run of the curriculum, started today when there is none; none without a user. */
    private Single<UserCurriculumModel> curriculumOf(String userId) {
        if (userId == null) return Single.just(new UserCurriculumModel());
        // If the fetch fails with an API error that has no cause, a new run starting now is
        // created for the user. Any other error is passed on.
        return glucosePlanService.getUserCurriculum(userId).onErrorResumeNext(error ->
                error instanceof APIException && error.getCause() == null
                        ? glucosePlanService.startUserCurriculum(new Date(), userId)
                        : Single.error(error));
    }

    /** The stored check-ins of the goal types between the two times. */
    private Single<List<CheckIn>> loadCheckIns(List<DiabetesGoalType> goalTypes, long from, long to) {
        // Each goal type becomes a type and subtype pair for the query, and a null subtype is
        // stored as null.
        List<Map<String, String>> types = new ArrayList<>();
        for (DiabetesGoalType goal : goalTypes) {
            Map<String, String> type = new HashMap<>();
            type.put("type", goal.getType());
            type.put("subtype", goal.getSubtype());
            types.add(type);
        }
        // Each subscription binds the sync service, and the query runs once the service is ready.
        // Its callback reads the rows, closes the cursor, unbinds and emits the list, so the
        // Single succeeds only after that callback.
        return Single.<List<CheckIn>>create(emitter -> {
            CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(getApplication());
            helper.setOnServiceReadyListener((CheckinsSyncServiceConnectionHelper.OnServiceReadySingleListener) service ->
                    service.queryCheckInsByTypesAsynchronously(types, to, from, cursor -> {
                        List<CheckIn> checkIns = CheckInsCursorKt.readCheckIns(cursor);
                        cursor.close();
                        helper.unbindService();
                        emitter.onSuccess(checkIns);
                    }));
            helper.bindService();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /** Today's completed items; those saved on an earlier day are dropped. */
    private HashMap<String, Object> todaysCompletedItems() {
        HashMap<String, Object> items = glucosePlanService.getLoggedItemsForToday(getApplication());
        String today = localDate(System.currentTimeMillis()).toString();
        // The stored items carry their day as an ISO date string. When it is missing or names
        // another day, the map is emptied and stamped with today, so completions reset at local
        // midnight.
        if (!today.equals(items.get(DAY_KEY))) {
            items.clear();
            items.put(DAY_KEY, today);
        }
        return items;
    }

    private static LocalDate localDate(long millis) {
        // Converts through the device's current time zone, so every day boundary in this class is
        // a local one.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long startOfDay(long millis) {
        // Returns the instant of local midnight at the start of the day that contains the given
        // time.
        return localDate(millis).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public MutableLiveData<Date> getSelectedDate() {
        return selectedDate;
    }

    public LiveData<List<DiabetesCalendarBaseItem>> getTodayDiabetesPlans() {
        return todayDiabetesPlans;
    }

    public LiveData<Boolean> getRefreshCalendarDays() {
        return refreshCalendarDays;
    }

    /** The lessons book, loaded when it is first asked for (the plan tab never asks). */
    public LiveData<List<LesssonsBookDataItem>> getLessonsBookData() {
        // The first call starts the load, and later callers get the same live data.
        if (!lessonsBookRequested) {
            lessonsBookRequested = true;
            loadLessonsBook();
        }
        return lessonsBookData;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public PublishSubject<Long> getStartMedicineGoalListActivityWithTimestamp() {
        return startMedicineGoalListActivityWithTimestamp;
    }

    public PublishSubject<Object> getStartMedicineGoalListActivity() {
        return startMedicineGoalListActivity;
    }

    public PublishSubject<Pair<String, CurriculumLessonModel>> getStartWebViewActivityForCurriculum() {
        return startWebViewActivityForCurriculum;
    }

    public PublishSubject<Long> getStartLoggingActivity() {
        return startLoggingActivity;
    }

    public PublishSubject<Long> getStartLoggingActivityForCarbs() {
        return startLoggingActivityForCarbs;
    }

    public PublishSubject<Object> getStartProfileGoalsActivity() {
        return startProfileGoalsActivity;
    }

    public PublishSubject<Integer> getStartProfileGoalsActivityWithPage() {
        return startProfileGoalsActivityWithPage;
    }

    public PublishSubject<String> getStartMultiCheckinActivity() {
        return startMultiCheckinActivity;
    }

    public PublishSubject<Long> getStartAddFoodActivity() {
        return startAddFoodActivity;
    }
}
