package com.tellalio.android.argus.community;

/** A user as a list row shows it: id, name, and whether the row is selected. */
public abstract class AbstractUserPointer {

    public abstract String getPointerId();

    public abstract String getPointerName();

    public abstract boolean isSelected();
}
