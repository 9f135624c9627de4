/*
 * Groups one or more check-ins into a row and takes the row's time from the first of them.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.ArrayList;
import java.util.List;

public class CheckinRow {
    private final List<ICheckIn> checkins;

    public CheckinRow(ICheckIn checkin) {
        this.checkins = new ArrayList<>();
        checkins.add(checkin);
    }

    public CheckinRow(List<ICheckIn> checkins) {
        // Keeps the caller's list itself, so later changes to that list show up in this row.
        this.checkins = checkins;
    }

    public List<ICheckIn> getCheckins() {
        return checkins;
    }

    public long timestamp() {
        // Throws IndexOutOfBoundsException for a row built from an empty list. The order of the
        // list decides which check-in's time is used.
        return checkins.get(0).getTimeStamp();
    }

    @Override public String toString() {
        return "CheckinRow{" +
                "checkins=" + checkins +
                '}';
    }
}
