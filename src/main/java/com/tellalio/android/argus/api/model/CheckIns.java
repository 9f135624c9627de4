package com.tellalio.android.argus.api.model;

import java.util.List;

/** Check-ins as the server answers with them, and whether it has more after them. */
public class CheckIns {
    private final List<CheckIn> checkIns;
    private final boolean hasMore;

    public CheckIns(List<CheckIn> checkIns, boolean hasMore) {
        this.checkIns = checkIns;
        this.hasMore = hasMore;
    }

    public List<CheckIn> getCheckIns() {
        return checkIns;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
