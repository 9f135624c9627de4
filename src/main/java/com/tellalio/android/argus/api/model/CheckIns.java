package com.tellalio.android.argus.api.model;

import java.util.List;

/** Check-ins as the server answers with them: {"checkins": [...]}. */
public class CheckIns {
    private final List<CheckIn> checkIns;

    public CheckIns(List<CheckIn> checkIns) {
        this.checkIns = checkIns;
    }

    public List<CheckIn> getCheckIns() {
        return checkIns;
    }
}
