/*
 * Turns the app's layout resource ids into binding objects for inflated root views, and answers
 * the reverse and name lookups the data binding runtime asks a mapper for. The single-view
 * getDataBinder first maps a resource id through INTERNAL_LAYOUT_ID_LOOKUP to a dense local number
 * from 1 to 48. A switch on that number then checks the root view's tag against one exact string
 * and constructs the matching BindingImpl class. getLayoutId goes the other way, from that same
 * tag string to the resource id, through the table in InnerLayoutIdLookup, and convertBrIdToString
 * turns a variable index into its name through InnerBrLookup. All tables are static, filled once
 * by static initializers and only read afterwards; ids this class does not list come back as null
 * or 0, and collectDependencies names three other mappers beside it.
 */
package com.tellalio.android.argus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.databinding.ActivityChatBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnaireGetstartedBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBindingImpl;
import com.tellalio.android.argus.databinding.ActivityCustomBarcodeLayoutBindingImpl;
import com.tellalio.android.argus.databinding.ActivityDeleteItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityEditQuickFoodBindingImpl;
import com.tellalio.android.argus.databinding.ActivityGbLogTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityHealthRecordsBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLogBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLogMultipleItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineOldBindingImpl;
import com.tellalio.android.argus.databinding.ActivityOnboardingQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveLogItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveLogTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveMultipleItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityTutorialLogBindingImpl;
import com.tellalio.android.argus.databinding.CellMedicineGoalListItemBindingImpl;
import com.tellalio.android.argus.databinding.CellMedicineListItemBindingImpl;
import com.tellalio.android.argus.databinding.ChatBackgroundToolbarBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesCalendarWeekDayViewBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanCategoryItemBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanItemBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanSeparatorItemBindingImpl;
import com.tellalio.android.argus.databinding.DialogBloodGlucoseRangeInputBindingImpl;
import com.tellalio.android.argus.databinding.DialogMedicineDosageTypeQuestionBindingImpl;
import com.tellalio.android.argus.databinding.DialogMedicineFlexibleDosageInputBindingImpl;
import com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBindingImpl;
import com.tellalio.android.argus.databinding.ExpandedDiabetesPlanItemBindingImpl;
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl;
import com.tellalio.android.argus.databinding.FragmentBottomDrawerBindingImpl;
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBindingImpl;
import com.tellalio.android.argus.databinding.FragmentIhrQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.FragmentLessonBookBindingImpl;
import com.tellalio.android.argus.databinding.FragmentProfileBindingImpl;
import com.tellalio.android.argus.databinding.FragmentReminderSettingsBindingImpl;
import com.tellalio.android.argus.databinding.GbCategoriesItemBindingImpl;
import com.tellalio.android.argus.databinding.ItemDrawerElementBindingImpl;
import com.tellalio.android.argus.databinding.LessonsBookItemBindingImpl;
import com.tellalio.android.argus.databinding.MessageInputBindingImpl;
import com.tellalio.android.argus.databinding.PremiumTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBindingImpl;
import com.tellalio.android.argus.databinding.ViewDialogInputFieldBindingImpl;
import com.tellalio.android.argus.databinding.ViewFixedDosageBindingImpl;
import com.tellalio.android.argus.databinding.ViewPlusMinusValueBindingImpl;
import com.tellalio.android.argus.databinding.WeekelyPlanItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every layout appears in four places that must agree: a LAYOUT_ constant, an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view getDataBinder, and a tag entry in
 * InnerLayoutIdLookup. Leaving one out, or spelling a tag differently in two of them, makes
 * getDataBinder return null or throw for that layout, or makes getLayoutId return 0 for a tag the
 * switch would accept.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local numbers run from 1 to 48 without gaps and never use 0, because SparseIntArray.get
   * returns 0 for a key it does not hold; getDataBinder relies on that 0 to tell an id it does not
   * handle from one of these.
   */
  private static final int LAYOUT_ACTIVITYCHAT = 1;

  private static final int LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED = 2;

  private static final int LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES = 3;

  private static final int LAYOUT_ACTIVITYCUSTOMBARCODELAYOUT = 4;

  private static final int LAYOUT_ACTIVITYDELETEITEMSTUTORIAL = 5;

  private static final int LAYOUT_ACTIVITYEDITQUICKFOOD = 6;

  private static final int LAYOUT_ACTIVITYGBLOGTUTORIAL = 7;

  private static final int LAYOUT_ACTIVITYHEALTHRECORDS = 8;

  private static final int LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP = 9;

  private static final int LAYOUT_ACTIVITYLOG = 10;

  private static final int LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL = 11;

  private static final int LAYOUT_ACTIVITYMEDICINE = 12;

  private static final int LAYOUT_ACTIVITYMEDICINEOLD = 13;

  private static final int LAYOUT_ACTIVITYONBOARDINGQUESTIONNAIRE = 14;

  private static final int LAYOUT_ACTIVITYQUESTIONNAIRE = 15;

  private static final int LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL = 16;

  private static final int LAYOUT_ACTIVITYSAVELOGTUTORIAL = 17;

  private static final int LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL = 18;

  private static final int LAYOUT_ACTIVITYTUTORIALLOG = 19;

  private static final int LAYOUT_CELLMEDICINEGOALLISTITEM = 20;

  private static final int LAYOUT_CELLMEDICINELISTITEM = 21;

  private static final int LAYOUT_CHATBACKGROUNDTOOLBAR = 22;

  private static final int LAYOUT_DIABETESCALENDARWEEKDAYVIEW = 23;

  private static final int LAYOUT_DIABETESPLANCATEGORYITEM = 24;

  private static final int LAYOUT_DIABETESPLANITEM = 25;

  private static final int LAYOUT_DIABETESPLANSEPARATORITEM = 26;

  private static final int LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT = 27;

  private static final int LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION = 28;

  private static final int LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT = 29;

  private static final int LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON = 30;

  private static final int LAYOUT_EXPANDEDDIABETESPLANITEM = 31;

  private static final int LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG = 32;

  private static final int LAYOUT_FRAGMENTBOTTOMDRAWER = 33;

  private static final int LAYOUT_FRAGMENTDIABETESCALENDAR = 34;

  private static final int LAYOUT_FRAGMENTIHRQUESTIONNAIRE = 35;

  private static final int LAYOUT_FRAGMENTLESSONBOOK = 36;

  private static final int LAYOUT_FRAGMENTPROFILE = 37;

  private static final int LAYOUT_FRAGMENTREMINDERSETTINGS = 38;

  private static final int LAYOUT_GBCATEGORIESITEM = 39;

  private static final int LAYOUT_ITEMDRAWERELEMENT = 40;

  private static final int LAYOUT_LESSONSBOOKITEM = 41;

  private static final int LAYOUT_MESSAGEINPUT = 42;

  private static final int LAYOUT_PREMIUMTRIALPOPUP = 43;

  private static final int LAYOUT_REGISTRATIONGIFTPOPUP = 44;

  private static final int LAYOUT_VIEWDIALOGINPUTFIELD = 45;

  private static final int LAYOUT_VIEWFIXEDDOSAGE = 46;

  private static final int LAYOUT_VIEWPLUSMINUSVALUE = 47;

  /**
   * 48 is the highest number and also the count of these constants and the initial capacity of
   * INTERNAL_LAYOUT_ID_LOOKUP and of InnerLayoutIdLookup.sKeys; a new layout would take 49 and
   * needs an entry in each table.
   */
  private static final int LAYOUT_WEEKELYPLANITEM = 48;

  /**
   * Keys are R.layout resource ids, values are the LAYOUT_ constants. The capacity of 48 matches
   * the number of put calls below, so the array holds every entry without growing; more entries
   * would still work, the array would just grow.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(48);

  static {
    // Runs when the outer class is first initialized, before any method can read the table. Each
    // resource id is put once; putting the same key twice would keep only the last value, so one
    // of two layouts would lose its case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chat, LAYOUT_ACTIVITYCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_clientquestionnaire_getstarted, LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_clientquestionnaires, LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_barcode_layout, LAYOUT_ACTIVITYCUSTOMBARCODELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_delete_items_tutorial, LAYOUT_ACTIVITYDELETEITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_quick_food, LAYOUT_ACTIVITYEDITQUICKFOOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gb_log_tutorial, LAYOUT_ACTIVITYGBLOGTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_health_records, LAYOUT_ACTIVITYHEALTHRECORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_last_chance_trial_popup, LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_log, LAYOUT_ACTIVITYLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_log_multiple_items_tutorial, LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_medicine, LAYOUT_ACTIVITYMEDICINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_medicine_old, LAYOUT_ACTIVITYMEDICINEOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding_questionnaire, LAYOUT_ACTIVITYONBOARDINGQUESTIONNAIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_questionnaire, LAYOUT_ACTIVITYQUESTIONNAIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save_log_items_tutorial, LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save_log_tutorial, LAYOUT_ACTIVITYSAVELOGTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save_multiple_items_tutorial, LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tutorial_log, LAYOUT_ACTIVITYTUTORIALLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_medicine_goal_list_item, LAYOUT_CELLMEDICINEGOALLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_medicine_list_item, LAYOUT_CELLMEDICINELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_background_toolbar, LAYOUT_CHATBACKGROUNDTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_calendar_week_day_view, LAYOUT_DIABETESCALENDARWEEKDAYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_plan_category_item, LAYOUT_DIABETESPLANCATEGORYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_plan_item, LAYOUT_DIABETESPLANITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diabetes_plan_separator_item, LAYOUT_DIABETESPLANSEPARATORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_blood_glucose_range_input, LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_medicine_dosage_type_question, LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_medicine_flexible_dosage_input, LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_title_subtitle_rounded_single_button, LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expanded_diabetes_plan_item, LAYOUT_EXPANDEDDIABETESPLANITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bottom_drawer, LAYOUT_FRAGMENTBOTTOMDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_diabetes_calendar, LAYOUT_FRAGMENTDIABETESCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ihr_questionnaire, LAYOUT_FRAGMENTIHRQUESTIONNAIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_lesson_book, LAYOUT_FRAGMENTLESSONBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reminder_settings, LAYOUT_FRAGMENTREMINDERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gb_categories_item, LAYOUT_GBCATEGORIESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_drawer_element, LAYOUT_ITEMDRAWERELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lessons_book_item, LAYOUT_LESSONSBOOKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_input, LAYOUT_MESSAGEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.premium_trial_popup, LAYOUT_PREMIUMTRIALPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.registration_gift_popup, LAYOUT_REGISTRATIONGIFTPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_dialog_input_field, LAYOUT_VIEWDIALOGINPUTFIELD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_fixed_dosage, LAYOUT_VIEWFIXEDDOSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_plus_minus_value, LAYOUT_VIEWPLUSMINUSVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.weekely_plan_item, LAYOUT_WEEKELYPLANITEM);
  }

  /**
   * Builds the binding for a layout whose hierarchy hangs off one root view. The result depends on
   * two things: the resource id must be one of the 48 listed, and the root view's tag must equal
   * that layout's tag string exactly. A listed id with a matching tag returns a new BindingImpl
   * built from the component and the view; a listed id with a null or wrong tag throws; any other
   * id returns null without reading the tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown resource ids come back as 0 here, which is why no LAYOUT_ constant is 0. Example:
    // R.layout.activity_log yields 10 and reaches the LAYOUT_ACTIVITYLOG case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The tag is read only inside this branch, so for an id not in the table the view is never
    // inspected and the method falls through to return null.
    if(localizedLayoutId > 0) {
      // getTag returns the view's single untyped tag, the value last stored by setTag without a
      // key, so whatever was placed there is what the cases below compare.
      final Object tag = view.getTag();
      // A null tag on a listed layout raises a RuntimeException with its own message before the
      // switch; without this check it would reach the per-layout comparison and be reported as an
      // invalid tag instead.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has one case for each of the 48 constants and no default; each case either
      // returns or throws, so none falls through into the next, and every positive value from the
      // lookup lands on a case.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHAT: {
          // The literal is the receiver of equals, so a tag of another type, say an Integer,
          // simply fails the test instead of causing a cast error, and reaches the
          // IllegalArgumentException below.
          if ("layout/activity_chat_0".equals(tag)) {
            return new ActivityChatBindingImpl(component, view);
          }
          // The received tag is concatenated into the message, so a mismatched tag shows its
          // actual value, and a tag of another type shows its toString output.
          throw new IllegalArgumentException("The tag for activity_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED: {
          if ("layout/activity_clientquestionnaire_getstarted_0".equals(tag)) {
            return new ActivityClientquestionnaireGetstartedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clientquestionnaire_getstarted is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES: {
          if ("layout/activity_clientquestionnaires_0".equals(tag)) {
            return new ActivityClientquestionnairesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clientquestionnaires is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCUSTOMBARCODELAYOUT: {
          if ("layout/activity_custom_barcode_layout_0".equals(tag)) {
            return new ActivityCustomBarcodeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_barcode_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDELETEITEMSTUTORIAL: {
          if ("layout/activity_delete_items_tutorial_0".equals(tag)) {
            return new ActivityDeleteItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_delete_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITQUICKFOOD: {
          if ("layout/activity_edit_quick_food_0".equals(tag)) {
            return new ActivityEditQuickFoodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_quick_food is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGBLOGTUTORIAL: {
          if ("layout/activity_gb_log_tutorial_0".equals(tag)) {
            return new ActivityGbLogTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gb_log_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHEALTHRECORDS: {
          if ("layout/activity_health_records_0".equals(tag)) {
            return new ActivityHealthRecordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_health_records is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP: {
          if ("layout/activity_last_chance_trial_popup_0".equals(tag)) {
            return new ActivityLastChanceTrialPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_last_chance_trial_popup is invalid. Received: " + tag);
        }
        // Matching is exact, not by prefix: a view tagged
        // "layout/activity_log_multiple_items_tutorial_0" but passed with R.layout.activity_log
        // fails here and throws, even though its tag shares the "layout/activity_log_" start.
        case  LAYOUT_ACTIVITYLOG: {
          if ("layout/activity_log_0".equals(tag)) {
            return new ActivityLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL: {
          if ("layout/activity_log_multiple_items_tutorial_0".equals(tag)) {
            return new ActivityLogMultipleItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log_multiple_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEDICINE: {
          if ("layout/activity_medicine_0".equals(tag)) {
            return new ActivityMedicineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_medicine is invalid. Received: " + tag);
        }
        // activity_medicine and activity_medicine_old have separate numbers, tags and binding
        // classes; which binding is built is chosen by the resource id first and only confirmed by
        // the tag, so passing the wrong id for a view throws rather than building the other
        // binding.
        case  LAYOUT_ACTIVITYMEDICINEOLD: {
          if ("layout/activity_medicine_old_0".equals(tag)) {
            return new ActivityMedicineOldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_medicine_old is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDINGQUESTIONNAIRE: {
          if ("layout/activity_onboarding_questionnaire_0".equals(tag)) {
            return new ActivityOnboardingQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTIONNAIRE: {
          if ("layout/activity_questionnaire_0".equals(tag)) {
            return new ActivityQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL: {
          if ("layout/activity_save_log_items_tutorial_0".equals(tag)) {
            return new ActivitySaveLogItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_log_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVELOGTUTORIAL: {
          if ("layout/activity_save_log_tutorial_0".equals(tag)) {
            return new ActivitySaveLogTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_log_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL: {
          if ("layout/activity_save_multiple_items_tutorial_0".equals(tag)) {
            return new ActivitySaveMultipleItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_multiple_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTUTORIALLOG: {
          if ("layout/activity_tutorial_log_0".equals(tag)) {
            return new ActivityTutorialLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial_log is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLMEDICINEGOALLISTITEM: {
          if ("layout/cell_medicine_goal_list_item_0".equals(tag)) {
            return new CellMedicineGoalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_medicine_goal_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLMEDICINELISTITEM: {
          if ("layout/cell_medicine_list_item_0".equals(tag)) {
            return new CellMedicineListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_medicine_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATBACKGROUNDTOOLBAR: {
          if ("layout/chat_background_toolbar_0".equals(tag)) {
            return new ChatBackgroundToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_background_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESCALENDARWEEKDAYVIEW: {
          if ("layout/diabetes_calendar_week_day_view_0".equals(tag)) {
            return new DiabetesCalendarWeekDayViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_calendar_week_day_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANCATEGORYITEM: {
          if ("layout/diabetes_plan_category_item_0".equals(tag)) {
            return new DiabetesPlanCategoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_category_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANITEM: {
          if ("layout/diabetes_plan_item_0".equals(tag)) {
            return new DiabetesPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANSEPARATORITEM: {
          if ("layout/diabetes_plan_separator_item_0".equals(tag)) {
            return new DiabetesPlanSeparatorItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_separator_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT: {
          if ("layout/dialog_blood_glucose_range_input_0".equals(tag)) {
            return new DialogBloodGlucoseRangeInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_blood_glucose_range_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION: {
          if ("layout/dialog_medicine_dosage_type_question_0".equals(tag)) {
            return new DialogMedicineDosageTypeQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_medicine_dosage_type_question is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT: {
          if ("layout/dialog_medicine_flexible_dosage_input_0".equals(tag)) {
            return new DialogMedicineFlexibleDosageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_medicine_flexible_dosage_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON: {
          if ("layout/dialog_title_subtitle_rounded_single_button_0".equals(tag)) {
            return new DialogTitleSubtitleRoundedSingleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_title_subtitle_rounded_single_button is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPANDEDDIABETESPLANITEM: {
          if ("layout/expanded_diabetes_plan_item_0".equals(tag)) {
            return new ExpandedDiabetesPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for expanded_diabetes_plan_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG: {
          if ("layout/fixed_flexible_dosage_start_updating_medicines_dialog_0".equals(tag)) {
            return new FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fixed_flexible_dosage_start_updating_medicines_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBOTTOMDRAWER: {
          if ("layout/fragment_bottom_drawer_0".equals(tag)) {
            return new FragmentBottomDrawerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bottom_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIABETESCALENDAR: {
          if ("layout/fragment_diabetes_calendar_0".equals(tag)) {
            return new FragmentDiabetesCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_diabetes_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIHRQUESTIONNAIRE: {
          if ("layout/fragment_ihr_questionnaire_0".equals(tag)) {
            return new FragmentIhrQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ihr_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLESSONBOOK: {
          if ("layout/fragment_lesson_book_0".equals(tag)) {
            return new FragmentLessonBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_lesson_book is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREMINDERSETTINGS: {
          if ("layout/fragment_reminder_settings_0".equals(tag)) {
            return new FragmentReminderSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reminder_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_GBCATEGORIESITEM: {
          if ("layout/gb_categories_item_0".equals(tag)) {
            return new GbCategoriesItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gb_categories_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDRAWERELEMENT: {
          if ("layout/item_drawer_element_0".equals(tag)) {
            return new ItemDrawerElementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_drawer_element is invalid. Received: " + tag);
        }
        case  LAYOUT_LESSONSBOOKITEM: {
          if ("layout/lessons_book_item_0".equals(tag)) {
            return new LessonsBookItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lessons_book_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MESSAGEINPUT: {
          if ("layout/message_input_0".equals(tag)) {
            return new MessageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for message_input is invalid. Received: " + tag);
        }
        case  LAYOUT_PREMIUMTRIALPOPUP: {
          if ("layout/premium_trial_popup_0".equals(tag)) {
            return new PremiumTrialPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for premium_trial_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTRATIONGIFTPOPUP: {
          if ("layout/registration_gift_popup_0".equals(tag)) {
            return new RegistrationGiftPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for registration_gift_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWDIALOGINPUTFIELD: {
          if ("layout/view_dialog_input_field_0".equals(tag)) {
            return new ViewDialogInputFieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_dialog_input_field is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFIXEDDOSAGE: {
          if ("layout/view_fixed_dosage_0".equals(tag)) {
            return new ViewFixedDosageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_fixed_dosage is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPLUSMINUSVALUE: {
          if ("layout/view_plus_minus_value_0".equals(tag)) {
            return new ViewPlusMinusValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_plus_minus_value is invalid. Received: " + tag);
        }
        // Last case, for local number 48. A new layout needs its own case after this one with its
        // own tag literal and BindingImpl constructor; without it the lookup would hand its number
        // to no case and the method would return null.
        case  LAYOUT_WEEKELYPLANITEM: {
          if ("layout/weekely_plan_item_0".equals(tag)) {
            return new WeekelyPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for weekely_plan_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, that is, for a resource id not in
    // INTERNAL_LAYOUT_ID_LOOKUP; a listed id never gets here because every case returns or throws.
    return null;
  }

  /**
   * Overload for layouts whose content is spread over several root views. It returns null for a
   * null or empty array and throws when the id is listed and the first view has no tag. In every
   * other case, a listed id with a tagged first view included, it also returns null, since no
   * statement after the tag check builds a binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checking both null and length here keeps views[0] below from throwing on a missing or empty
    // array.
    if(views == null || views.length == 0) {
        return null;
    }
    // Same translation as in the single-view overload; a result of 0 skips the tag check and goes
    // straight to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other entries of the array are not touched.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // Same exception type and message as the single-view overload, so both report a missing
        // tag the same way.
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the switch above: turns a root view's tag string into the R.layout id it belongs
   * to, or 0 when the tag is null or not one of the 48 strings. Example:
   * "layout/fragment_profile_0" yields R.layout.fragment_profile, while
   * "layout/fragment_profile_1" yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A HashMap lookup with a null key would also find nothing here; the early return answers 0
    // without touching the map or initializing its holder class.
    if (tag == null) {
      return 0;
    }
    // The first read of sKeys initializes InnerLayoutIdLookup and runs its static block, so the 48
    // string entries are built only once some caller asks for a layout id.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is checked before unboxing; returning tmpVal directly for an unknown tag would
    // throw a NullPointerException instead of giving 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a variable index to its name, for example 15 to "viewModel" and 0 to "_all". Indices
   * outside 0 to 17 are not in the table and come back as null, which SparseArray.get returns for
   * a missing key; the value is passed through unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Names the mappers of the data binding base adapters library, the app's core package and the
   * flexible adapter library. Each call builds a new list with three fresh mapper instances, so a
   * caller can keep or modify the list without affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three add calls below; another dependency only needs another add,
    // since the list grows.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // Fully qualified names are required because all three classes share the simple name
    // DataBinderMapperImpl with this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.tellalio.android.argus.core.DataBinderMapperImpl());
    result.add(new eu.davidea.flexibleadapter.databinding.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the variable-name table. As a nested class with its own static initializer, its
   * array is filled the first time convertBrIdToString reads sKeys, not when the outer class is
   * initialized.
   */
  private static class InnerBrLookup {
    /**
     * Indices run from 0 to 17 with no gaps, 18 entries in all, matching the capacity; after
     * "_all" at 0 the names follow in alphabetical order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "buttonTitle");
      sKeys.put(2, "completionPercentage");
      sKeys.put(3, "drawerItem");
      sKeys.put(4, "hint");
      sKeys.put(5, "imageTint");
      sKeys.put(6, "isCurrent");
      sKeys.put(7, "lastDosageTaken");
      sKeys.put(8, "logCategory");
      sKeys.put(9, "medicineName");
      sKeys.put(10, "rightImage");
      sKeys.put(11, "subtitle");
      sKeys.put(12, "text");
      sKeys.put(13, "title");
      sKeys.put(14, "verticalValueMargin");
      sKeys.put(15, "viewModel");
      sKeys.put(16, "weekDayNumber");
      sKeys.put(17, "weekDayText");
    }
  }

  /**
   * Holder for the tag-to-layout table that getLayoutId reads; like InnerBrLookup it is filled on
   * the first access to sKeys. Its keys are the same strings the switch in getDataBinder compares
   * against, so a tag accepted there resolves here to the resource id that led to that case.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keyed by the tag string; values are boxed resource ids, which getLayoutId unboxes only after
     * a null check.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(48);

    static {
      // Each key is "layout/" plus the layout name plus "_0", the same text as the matching case
      // literal in getDataBinder; if a layout is renamed, both strings and the R.layout reference
      // must change together.
      sKeys.put("layout/activity_chat_0", com.tellalio.android.argus.R.layout.activity_chat);
      sKeys.put("layout/activity_clientquestionnaire_getstarted_0", com.tellalio.android.argus.R.layout.activity_clientquestionnaire_getstarted);
      sKeys.put("layout/activity_clientquestionnaires_0", com.tellalio.android.argus.R.layout.activity_clientquestionnaires);
      sKeys.put("layout/activity_custom_barcode_layout_0", com.tellalio.android.argus.R.layout.activity_custom_barcode_layout);
      sKeys.put("layout/activity_delete_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_delete_items_tutorial);
      sKeys.put("layout/activity_edit_quick_food_0", com.tellalio.android.argus.R.layout.activity_edit_quick_food);
      sKeys.put("layout/activity_gb_log_tutorial_0", com.tellalio.android.argus.R.layout.activity_gb_log_tutorial);
      sKeys.put("layout/activity_health_records_0", com.tellalio.android.argus.R.layout.activity_health_records);
      sKeys.put("layout/activity_last_chance_trial_popup_0", com.tellalio.android.argus.R.layout.activity_last_chance_trial_popup);
      sKeys.put("layout/activity_log_0", com.tellalio.android.argus.R.layout.activity_log);
      sKeys.put("layout/activity_log_multiple_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_log_multiple_items_tutorial);
      sKeys.put("layout/activity_medicine_0", com.tellalio.android.argus.R.layout.activity_medicine);
      sKeys.put("layout/activity_medicine_old_0", com.tellalio.android.argus.R.layout.activity_medicine_old);
      sKeys.put("layout/activity_onboarding_questionnaire_0", com.tellalio.android.argus.R.layout.activity_onboarding_questionnaire);
      sKeys.put("layout/activity_questionnaire_0", com.tellalio.android.argus.R.layout.activity_questionnaire);
      sKeys.put("layout/activity_save_log_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_log_items_tutorial);
      sKeys.put("layout/activity_save_log_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_log_tutorial);
      sKeys.put("layout/activity_save_multiple_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_multiple_items_tutorial);
      sKeys.put("layout/activity_tutorial_log_0", com.tellalio.android.argus.R.layout.activity_tutorial_log);
      sKeys.put("layout/cell_medicine_goal_list_item_0", com.tellalio.android.argus.R.layout.cell_medicine_goal_list_item);
      sKeys.put("layout/cell_medicine_list_item_0", com.tellalio.android.argus.R.layout.cell_medicine_list_item);
      sKeys.put("layout/chat_background_toolbar_0", com.tellalio.android.argus.R.layout.chat_background_toolbar);
      sKeys.put("layout/diabetes_calendar_week_day_view_0", com.tellalio.android.argus.R.layout.diabetes_calendar_week_day_view);
      sKeys.put("layout/diabetes_plan_category_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_category_item);
      sKeys.put("layout/diabetes_plan_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_item);
      sKeys.put("layout/diabetes_plan_separator_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_separator_item);
      sKeys.put("layout/dialog_blood_glucose_range_input_0", com.tellalio.android.argus.R.layout.dialog_blood_glucose_range_input);
      sKeys.put("layout/dialog_medicine_dosage_type_question_0", com.tellalio.android.argus.R.layout.dialog_medicine_dosage_type_question);
      sKeys.put("layout/dialog_medicine_flexible_dosage_input_0", com.tellalio.android.argus.R.layout.dialog_medicine_flexible_dosage_input);
      sKeys.put("layout/dialog_title_subtitle_rounded_single_button_0", com.tellalio.android.argus.R.layout.dialog_title_subtitle_rounded_single_button);
      sKeys.put("layout/expanded_diabetes_plan_item_0", com.tellalio.android.argus.R.layout.expanded_diabetes_plan_item);
      sKeys.put("layout/fixed_flexible_dosage_start_updating_medicines_dialog_0", com.tellalio.android.argus.R.layout.fixed_flexible_dosage_start_updating_medicines_dialog);
      sKeys.put("layout/fragment_bottom_drawer_0", com.tellalio.android.argus.R.layout.fragment_bottom_drawer);
      sKeys.put("layout/fragment_diabetes_calendar_0", com.tellalio.android.argus.R.layout.fragment_diabetes_calendar);
      sKeys.put("layout/fragment_ihr_questionnaire_0", com.tellalio.android.argus.R.layout.fragment_ihr_questionnaire);
      sKeys.put("layout/fragment_lesson_book_0", com.tellalio.android.argus.R.layout.fragment_lesson_book);
      sKeys.put("layout/fragment_profile_0", com.tellalio.android.argus.R.layout.fragment_profile);
      sKeys.put("layout/fragment_reminder_settings_0", com.tellalio.android.argus.R.layout.fragment_reminder_settings);
      sKeys.put("layout/gb_categories_item_0", com.tellalio.android.argus.R.layout.gb_categories_item);
      sKeys.put("layout/item_drawer_element_0", com.tellalio.android.argus.R.layout.item_drawer_element);
      sKeys.put("layout/lessons_book_item_0", com.tellalio.android.argus.R.layout.lessons_book_item);
      sKeys.put("layout/message_input_0", com.tellalio.android.argus.R.layout.message_input);
      sKeys.put("layout/premium_trial_popup_0", com.tellalio.android.argus.R.layout.premium_trial_popup);
      sKeys.put("layout/registration_gift_popup_0", com.tellalio.android.argus.R.layout.registration_gift_popup);
      sKeys.put("layout/view_dialog_input_field_0", com.tellalio.android.argus.R.layout.view_dialog_input_field);
      sKeys.put("layout/view_fixed_dosage_0", com.tellalio.android.argus.R.layout.view_fixed_dosage);
      sKeys.put("layout/view_plus_minus_value_0", com.tellalio.android.argus.R.layout.view_plus_minus_value);
      sKeys.put("layout/weekely_plan_item_0", com.tellalio.android.argus.R.layout.weekely_plan_item);
    }
  }
}
