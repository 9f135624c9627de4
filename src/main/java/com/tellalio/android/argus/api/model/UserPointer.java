/*
 * Carries a community user's id and name, filled by Jackson from the annotated fields or set
 * through the two-argument constructor, plus a selection flag that only the client sets.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.community.AbstractUserPointer;

/** A user of a community list as the server sends it ({"id", "name"}), selectable in a list. */
public class UserPointer extends AbstractUserPointer {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * Excluded from JSON, so it starts false after parsing and is left out when the object is
     * written.
     */
    @JsonIgnore
    private boolean selected;

    public UserPointer() {
    }

    public UserPointer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getPointerId() {
        return id;
    }

    @Override
    public String getPointerName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
