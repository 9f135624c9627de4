/*
 * Builds a vertical list of activity definitions. insertDataIntoLayout appends one inflated text
 * row per definition after the children the layout already gives the group, such as the header
 * that setHeaderVisibility shows or hides. Each row carries its definition as its tag, so the one
 * shared click listener can read which definition was tapped.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.List;

/** A header and one row per activity definition; the row's tag is its definition. */
public class ActivityDefinitionViewGroup extends LinearLayout {

    public ActivityDefinitionViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeaderVisibility(int visibility) {
        findViewById(R.id.activity_definition_header).setVisibility(visibility);
    }

    public void insertDataIntoLayout(List<ActivityDefinition> definitions, View.OnClickListener onClick) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ActivityDefinition definition : definitions) {
            // Inflating with the group as parent but attachToRoot false gives the row this group's
            // layout params; addView then attaches it at the end.
            TextView row = (TextView) inflater.inflate(R.layout.activity_definition_row, this, false);
            // The subtype names the row when present, else the type; e.g. type "running" with no
            // subtype shows "Running". The name needs at least one character for substring(0, 1).
            String name = definition.getSubtype() != null ? definition.getSubtype() : definition.getType();
            row.setText(name.substring(0, 1).toUpperCase() + name.substring(1));
            row.setTag(definition);
            row.setOnClickListener(onClick);
            addView(row);
        }
    }
}
