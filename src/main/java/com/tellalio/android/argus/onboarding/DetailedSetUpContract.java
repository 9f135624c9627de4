package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * MVP pair of the detailed setup step (height, gender, birthday).
 */
public interface DetailedSetUpContract {

    interface View {
        android.view.View getNextButton();

        void updateGoalPlanView(int goalPlanId, Float caloriGoal, String smartAssistantEF, UserProfile userProfile);

        void initBackArrow();

        /** Fills the rows; needs the profile given to updateUserProfile first. */
        void setGoalTextValue();

        void updateUserProfile(UserProfile userProfile);
    }

    interface Presenter {
        void onCreate();
    }
}
