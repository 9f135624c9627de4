/*
 * Opens CheckinDetailActivity for a heart rate check-in with value 64 and a given place. The tests
 * check the value label and the "At …" place line, and that the location section is hidden when
 * the place name is empty.
 */
package com.tellalio.android.argus.check_ins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheckinDetailActivityTest {

    private CheckinDetailActivity open(CheckIn checkIn) {
        // as the application does when it starts
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        // start takes no context, so the intent it sends is read from the application's shadow.
        CheckinDetailActivity.start(checkIn);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CheckinDetailActivity.class, intent).setup().get();
    }

    private CheckIn heartRate(Object place) {
        CheckIn checkIn = new CheckIn("heartrate", null);
        checkIn.setValue(64);
        // A fixed timestamp, so the only changing input is the place.
        checkIn.getPrimaryValues().put("timestamp", 1500000000000L);
        // The place goes in as a map with a "name" entry.
        checkIn.getPrimaryValues().put("place", place);
        return checkIn;
    }

    @Test
    public void showsTheCheckInWithItsPlace() {
        CheckinDetailActivity activity = open(heartRate(Collections.singletonMap("name", "City Park")));

        // The value 64 is shown with a "bpm" suffix.
        assertEquals("64 bpm", ((TextView) activity.findViewById(R.id.checkin_detail_value)).getText().toString());
        assertEquals("At City Park", ((TextView) activity.findViewById(R.id.fragment_location_textview)).getText().toString());
    }

    @Test
    public void locationSectionIsGoneWithoutANamedPlace() {
        CheckinDetailActivity activity = open(heartRate(Collections.singletonMap("name", "")));

        // Two getParent calls go up from the label to the section that holds it, so this depends
        // on the layout nesting.
        View section = (View) activity.findViewById(R.id.fragment_location_textview).getParent().getParent();
        assertEquals(View.GONE, section.getVisibility());
    }
}
