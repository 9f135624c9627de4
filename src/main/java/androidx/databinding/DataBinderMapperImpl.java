/*
 * Maps a layout resource id to the generated binding class for that layout, so that data binding
 * can attach a binding to an inflated view. The constructor registers the module mapper.
 * getDataBinder then checks its own list of layouts before it falls back to the merged mappers.
 * Both arguments are passed unchanged into the binding's constructor, and the mapper keeps no
 * state of its own between calls.
 */
package androidx.databinding;

import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.databinding.ActivityIhrTrialLayoutBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.ActivityOnboardingStarterkitBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineBindingImpl;
import com.tellalio.android.argus.databinding.ActivityOnboardingStarterkitBindingImpl;
import com.tellalio.android.argus.databinding.ActivityOnboardingQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBindingImpl;
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl;
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBindingImpl;
import com.tellalio.android.argus.databinding.FragmentIhrQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.FragmentProfileBindingImpl;
import com.tellalio.android.argus.databinding.PremiumTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBindingImpl;
import com.tellalio.android.argus.databinding.ViewStartUpdatingDosagesBindingImpl;

/**
 * The app-level mapper that DataBindingUtil loads, as the binding compiler makes it: it merges the
 * module mappers. The argus module's mapper is added by name, so it joins once its binding classes
 * are in the build; until then layouts of that module bind to nothing.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * This runs once when the data binding library creates the app mapper. Registering by class
     * name means the module mapper does not have to be imported here, and the merged base resolves
     * it from that name.
     */
    DataBinderMapperImpl() {
        addMapper("com.tellalio.android.argus.DataBinderMapperImpl");
    }

    /** The premium popups' and the first-run offer's layouts, whose bindings are in the build. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The checks run in order and the first layout id that matches returns a new binding. The
        // binding is built on the given root view and component, so each call gives a fresh
        // binding. For example, R.layout.fragment_profile yields a FragmentProfileBindingImpl for
        // that view.
        if (layoutId == R.layout.activity_last_chance_trial_popup) return new ActivityLastChanceTrialPopupBindingImpl(component, view);
        if (layoutId == R.layout.activity_ihr_trial_layout) return new ActivityIhrTrialLayoutBindingImpl(component, view);
        if (layoutId == R.layout.activity_onboarding_starterkit) return new ActivityOnboardingStarterkitBindingImpl(component, view);
        if (layoutId == R.layout.activity_medicine) return new ActivityMedicineBindingImpl(component, view);
        if (layoutId == R.layout.activity_medicine) return new ActivityMedicineBindingImpl(component, view);
        if (layoutId == R.layout.activity_ihr_trial_layout) return new ActivityIhrTrialLayoutBindingImpl(component, view);
        if (layoutId == R.layout.activity_onboarding_starterkit) return new ActivityOnboardingStarterkitBindingImpl(component, view);
        if (layoutId == R.layout.activity_onboarding_questionnaire) return new ActivityOnboardingQuestionnaireBindingImpl(component, view);
        if (layoutId == R.layout.activity_clientquestionnaires) return new ActivityClientquestionnairesBindingImpl(component, view);
        if (layoutId == R.layout.activity_questionnaire) return new ActivityQuestionnaireBindingImpl(component, view);
        if (layoutId == R.layout.fixed_flexible_dosage_start_updating_medicines_dialog) return new FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(component, view);
        if (layoutId == R.layout.fragment_diabetes_calendar) return new FragmentDiabetesCalendarBindingImpl(component, view);
        if (layoutId == R.layout.fragment_ihr_questionnaire) return new FragmentIhrQuestionnaireBindingImpl(component, view);
        if (layoutId == R.layout.fragment_profile) return new FragmentProfileBindingImpl(component, view);
        if (layoutId == R.layout.premium_trial_popup) return new PremiumTrialPopupBindingImpl(component, view);
        if (layoutId == R.layout.registration_gift_popup) return new RegistrationGiftPopupBindingImpl(component, view);
        if (layoutId == R.layout.view_start_updating_dosages) return new ViewStartUpdatingDosagesBindingImpl(component, view);
        // A layout id that none of the checks above matches is handed to the merged mappers. So a
        // layout from another module still binds through the mapper registered in the constructor.
        return super.getDataBinder(component, view, layoutId);
    }
}
