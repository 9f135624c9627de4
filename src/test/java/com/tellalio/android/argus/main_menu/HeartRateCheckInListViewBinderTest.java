/*
 * Builds one heart-rate row through the binder's createView and renders three states into that
 * same holder: a check-in with a value and a note, the same check-in without the note, and no
 * check-in. Because the holder is reused, the test shows that each renderView call sets the title
 * and the note icon afresh.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartRateCheckInListViewBinderTest {

    @Test
    public void rowShowsValueAndNoteStateAndIsClearedWithoutCheckIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeartRateCheckInListViewBinder binder = new HeartRateCheckInListViewBinder();
        HeartRateCheckInListViewBinder.HeartRateViewHolder row =
                binder.createView(LayoutInflater.from(activity), new FrameLayout(activity));
        CheckIn checkIn = new CheckIn("heartrate", null);
        checkIn.setValue(72);
        checkIn.getPrimaryValues().put("timestamp", System.currentTimeMillis());
        checkIn.getPrimaryValues().put("note", "after stairs");

        binder.renderView(checkIn, row);
        assertEquals("72 bpm", row.getTitleTextView().getText().toString());
        // Robolectric's drawable shadow records the resource id the background was created from,
        // so the on or off icon is checked by that id.
        assertEquals(R.drawable.icon_note_on, shadowOf(row.getNoteCheckable().getBackground()).getCreatedFromResId());

        checkIn.getPrimaryValues().remove("note");
        binder.renderView(checkIn, row);
        assertEquals(R.drawable.icon_note_off, shadowOf(row.getNoteCheckable().getBackground()).getCreatedFromResId());

        // A null check-in must blank the title, not leave "72 bpm" from the render before.
        binder.renderView(null, row);
        assertEquals("", row.getTitleTextView().getText().toString());
    }
}
